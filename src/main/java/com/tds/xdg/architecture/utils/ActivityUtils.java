/*
 * Returns true when the activity is null, finishing or destroyed. The null test comes first, so a
 * null argument never reaches the other calls.
 */
package com.tds.xdg.architecture.utils;

import android.app.Activity;

public class ActivityUtils {
    public static boolean isActivityNotAlive(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
