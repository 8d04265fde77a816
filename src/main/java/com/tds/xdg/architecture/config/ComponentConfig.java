package com.tds.xdg.architecture.config;

import android.content.Context;

import com.tds.xdg.architecture.entity.TDSConfig;

/**
 * What the core hands to every component at init: context, remote config and settings.
 */
public interface ComponentConfig {
    Context context();

    TDSConfig config();

    int lang();

    boolean enableTapDB();

    String host();

    void openClientReport(String extraInfo);

    String twitterClientId();

    String twitterKeySecret();

    String lineChannelId();
}
