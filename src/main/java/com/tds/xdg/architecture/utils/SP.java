/*
 * Boolean get and put over one static SharedPreferences. Both throw a NullPointerException until
 * initialize has run, and inited lets callers check for that.
 */
package com.tds.xdg.architecture.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key/value store over one SharedPreferences file; initialize runs in the core's init.
 */
public class SP {
    private static SharedPreferences preferences;

    public static boolean inited() {
        return preferences != null;
    }

    public static void initialize(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("tds_xdg_sp", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes to disk asynchronously, but a following getBoolean already returns the new
        // value.
        preferences.edit().putBoolean(key, value).apply();
    }
}
