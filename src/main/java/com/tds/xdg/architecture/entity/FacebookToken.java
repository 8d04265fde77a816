/*
 * Facebook credential with sign-in type 4. Gson writes the inherited fields plus its own, giving
 * {"type":4,"token":…,"user_id":…,"client_id":…}.
 */
package com.tds.xdg.architecture.entity;

import com.google.gson.annotations.SerializedName;

public class FacebookToken extends Token {
    @SerializedName("user_id")
    private String userId;

    @SerializedName("client_id")
    private String clientId;

    public FacebookToken(String accessToken, String userId, String clientId) {
        super(4, accessToken);
        this.userId = userId;
        this.clientId = clientId;
    }
}
