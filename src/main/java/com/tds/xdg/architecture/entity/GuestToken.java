package com.tds.xdg.architecture.entity;

/**
 * A guest signs in with the device id, which is its whole credential.
 */
public class GuestToken extends Token {
    public GuestToken(String deviceId) {
        super(7, deviceId);
    }
}
