/*
 * Plain holder for the SDK settings, with one public field per setting and three nested holders
 * for the tap SDK, Twitter and LINE keys; it has no logic, so each field stays null until
 * something fills it.
 */
package com.tds.xdg.core.entities;

/**
 * The SDK settings read from assets/TDSGlobal_info.json (JSON keys = field names).
 */
public class TDSGlobalInfo {
    public String clientId;
    public String baseUrl;
    public String channel;
    public String webPayUrl;
    public String gameName;
    public TapSdkConfig tapSdkConfig;
    public TwitterConfig twitterConfig;
    public LineConfig lineConfig;

    public static class TapSdkConfig {
        public String clientId;
        public String clientSecret;
    }

    public static class TwitterConfig {
        public String consumerKey;
        public String consumerSecret;
    }

    public static class LineConfig {
        public String channelId;
    }
}
