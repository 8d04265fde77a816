/*
 * Forwards info messages of the authorization module to TDSLogger unchanged.
 */
package com.tds.xdg.authorization.utils;

import com.tds.xdg.architecture.utils.TDSLogger;

public class AuthorizationLogger {
    public static void i(String msg) {
        TDSLogger.i(msg);
    }
}
