/*
 * Gives the platform API level as a decimal string, e.g. 33 becomes "33".
 */
package com.ishumei.info;

import android.os.Build;

public class SdkInfo {
    private static final SdkInfo INSTANCE = new SdkInfo();

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    /** The platform's API level. */
    public String getVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
