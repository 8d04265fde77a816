package com.tds.xdg.core.net;

import android.app.Application;

/**
 * The application the SDK runs in; set by the core's init.
 */
public class HostManager {
    public static Application app;
}
