/*
 * Returns collected data as a name-to-value map, chosen by an integer mode.
 */
package com.ishumei.device;

import java.util.Map;

public interface InfoCollector {
    Map<String, Object> collectInfo(int mode);
}
