/*
 * The signed-in user as received and stored. The access token is nested under the JSON key token,
 * so saving the user also saves its token.
 */
package com.tds.xdg.account.bean;

import com.google.gson.annotations.SerializedName;

public class TDSGlobalUser {
    @SerializedName("id")
    private long id;

    @SerializedName("login_type")
    private int loginType;

    @SerializedName("token")
    private TDSAccessToken accessToken;

    public long getId() {
        return id;
    }

    public TDSAccessToken getAccessToken() {
        return accessToken;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
