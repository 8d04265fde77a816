/*
 * Stand-in for TapSDK common's TdsTrackerConfig and its Builder (values are only held).
 */
package com.tds.common.tracker;

import android.content.Context;

public final class TdsTrackerConfig {
    private Context context;
    private int trackerType;
    private String accessKeyId;
    private String accessKeySecret;
    private String endPoint;
    private String projectName;
    private String logStore;
    private int sdkVersion;
    private String sdkVersionName;

    public static class Builder {
        private final TdsTrackerConfig config = new TdsTrackerConfig();

        public Builder withTrackerType(int type) {
            config.trackerType = type;
            return this;
        }

        public Builder withAccessKeyId(String id) {
            config.accessKeyId = id;
            return this;
        }

        public Builder withAccessKeySecret(String secret) {
            config.accessKeySecret = secret;
            return this;
        }

        public Builder withEndPoint(String point) {
            config.endPoint = point;
            return this;
        }

        public Builder withProjectName(String name) {
            config.projectName = name;
            return this;
        }

        public Builder withLogStore(String store) {
            config.logStore = store;
            return this;
        }

        public Builder withSdkVersion(int version) {
            config.sdkVersion = version;
            return this;
        }

        public Builder withSdkVersionName(String name) {
            config.sdkVersionName = name;
            return this;
        }

        public TdsTrackerConfig build(Context context) {
            config.context = context;
            return config;
        }
    }
}
