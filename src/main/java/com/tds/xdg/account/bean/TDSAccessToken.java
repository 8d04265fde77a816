/*
 * Holds the access token and MAC key as they arrive in JSON under access_token and mac_key.
 */
package com.tds.xdg.account.bean;

import com.google.gson.annotations.SerializedName;

public class TDSAccessToken {
    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("mac_key")
    private String macKey;

    public String getAccessToken() {
        return accessToken;
    }

    public String getMacKey() {
        return macKey;
    }
}
