/*
 * Stand-in for TapSDK's TdsInitializer: keeps the config it is given; no TapSDK service starts.
 */
package com.tds;

public final class TdsInitializer {
    private static TdsConfig config;

    private TdsInitializer() {
    }

    public static void init(TdsConfig tdsConfig) {
        config = tdsConfig;
    }
}
