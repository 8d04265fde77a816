/*
 * Google credential with sign-in type 3. The ID token is sent under token, with client_id beside
 * it.
 */
package com.tds.xdg.architecture.entity;

import com.google.gson.annotations.SerializedName;

public class GoogleToken extends Token {
    @SerializedName("client_id")
    private String clientId;

    public GoogleToken(String idToken, String clientId) {
        super(3, idToken);
        this.clientId = clientId;
    }
}
