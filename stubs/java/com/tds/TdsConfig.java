/*
 * Stand-in for TapSDK's TdsConfig and its Builder (values are only held).
 */
package com.tds;

import android.content.Context;

public final class TdsConfig {
    private Context appContext;
    private String clientId;
    private int regionType;

    public static class Builder {
        private final TdsConfig config = new TdsConfig();

        public Builder appContext(Context context) {
            config.appContext = context;
            return this;
        }

        public Builder clientId(String id) {
            config.clientId = id;
            return this;
        }

        public Builder regionType(int type) {
            config.regionType = type;
            return this;
        }

        public TdsConfig build() {
            return config;
        }
    }
}
