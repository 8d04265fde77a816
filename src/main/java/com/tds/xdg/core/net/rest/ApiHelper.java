package com.tds.xdg.core.net.rest;

import android.content.Context;

import com.taptap.skynet.Skynet;

import java.util.Collections;

public class ApiHelper {
    /**
     * Registers the "tds" service on the SDK backend; every request names the client id.
     */
    public static void initSkynet(Context context, String clientId, String baseUrl) {
        Skynet.register("tds", baseUrl, Collections.singletonMap("X-Client-Id", clientId));
    }
}
