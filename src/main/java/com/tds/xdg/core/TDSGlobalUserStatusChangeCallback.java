/*
 * Functional callback receiving a user status change as an int code and a message.
 */
package com.tds.xdg.core;

@FunctionalInterface
public interface TDSGlobalUserStatusChangeCallback {
    void userStatusChange(int code, String message);
}
