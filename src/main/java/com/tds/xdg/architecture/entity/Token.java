package com.tds.xdg.architecture.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A provider's sign-in credential. It is kept as JSON (per sign-in type) and sent to the server
 * as JSON, so the subclasses only add serialised fields.
 */
public class Token {
    @SerializedName("type")
    private int signInType;

    @SerializedName("token")
    private String token;

    protected Token(int signInType, String token) {
        this.signInType = signInType;
        this.token = token;
    }

    public int getSignInType() {
        return signInType;
    }
}
