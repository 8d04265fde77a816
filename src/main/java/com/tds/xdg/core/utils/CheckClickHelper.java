package com.tds.xdg.core.utils;

import android.os.SystemClock;

public class CheckClickHelper {
    private static final long MIN_INTERVAL_MS = 500;
    // starts one interval back so that the first click passes even right after boot
    private static long lastClickTime = -MIN_INTERVAL_MS;

    /** True for a click less than MIN_INTERVAL_MS after the last one that passed. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
