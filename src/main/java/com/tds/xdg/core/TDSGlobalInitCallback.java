/*
 * Single-method callback that reports whether SDK initialization succeeded.
 */
package com.tds.xdg.core;

public interface TDSGlobalInitCallback {
    void initCallback(boolean isSuccess);
}
