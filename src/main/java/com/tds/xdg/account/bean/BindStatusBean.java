/*
 * Holds the boolean status of a bind or unbind answer; when the key is absent the field stays
 * false.
 */
package com.tds.xdg.account.bean;

import com.google.gson.annotations.SerializedName;

public class BindStatusBean {
    @SerializedName("status")
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
