package com.zenlelix.Utils;

import android.view.Window;
import android.view.WindowInsets;

public class DeviceNotchTools {

    /** API 28+: true when the window's root insets carry a display cutout. */
    public static boolean CheckIsNotchScreen(Window window) {
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
