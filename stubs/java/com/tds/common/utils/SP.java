/*
 * Stand-in for TapSDK common's SP: the SDK's SharedPreferences, opened once by initialize.
 */
package com.tds.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SP {
    private static SharedPreferences preferences;

    private SP() {
    }

    public static boolean inited() {
        return preferences != null;
    }

    public static void initialize(Context context) {
        preferences = context.getSharedPreferences("tds_common_sp", Context.MODE_PRIVATE);
    }
}
