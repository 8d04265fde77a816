package com.tds.xdg.core.utils;

import android.net.Uri;

import java.util.Map;

public class HttpUtils {
    /** The uri with each entry of params appended as a query parameter. */
    public static Uri buildUri(Uri uri, Map<String, String> params) {
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
