/*
 * Static helpers that write to Android's log under a fixed tag and put that tag in brackets in
 * front of each message. Debug messages are written only while DEBUG is set, and it starts as
 * true.
 */
package com.tds.xdg.architecture.utils;

import android.util.Log;

public class TDSLogger {
    private static final String TAG = "TDSLogger";

    private static boolean DEBUG = true;

    static boolean isDebug() {
        return DEBUG;
    }

    public static void i(String msg) {
        Log.i(TAG, "[" + TAG + "]" + msg);
    }

    /**
     * The tag argument is appended after a dash. For example, tag "Web" logs under
     * "TDSLogger-Web", while the message prefix stays "[TDSLogger]".
     */
    public static void i(String msg, String tag) {
        Log.i(TAG + "-" + tag, "[" + TAG + "]" + msg);
    }

    public static void d(String msg) {
        if (isDebug()) {
            Log.d(TAG, "[" + TAG + "]" + msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, "[" + TAG + "]" + msg);
    }

    public static void w(String msg) {
        Log.w(TAG, "[" + TAG + "]" + msg);
    }
}
