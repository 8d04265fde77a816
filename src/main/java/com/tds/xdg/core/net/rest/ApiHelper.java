package com.tds.xdg.core.net.rest;

import android.content.Context;

import com.taptap.skynet.Skynet;

public class ApiHelper {
    /**
     * Registers the "tds" service on the SDK backend.
     */
    public static void initSkynet(Context context, String clientId, String baseUrl) {
        Skynet.register("tds", baseUrl);
    }
}
