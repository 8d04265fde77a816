/*
 * Stand-in for the Adjust SDK's AdjustEvent: the event token, its callback parameters and the
 * revenue of a purchase.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String eventToken;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();
    private String revenue = "";
    private String orderId = "";

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = " revenue=" + revenue + " " + currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = " orderId=" + orderId;
    }

    @Override
    public String toString() {
        return eventToken + " " + callbackParameters + revenue + orderId;
    }
}
