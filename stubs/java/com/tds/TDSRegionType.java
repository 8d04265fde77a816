/*
 * Stand-in for TapSDK's TDSRegionType (region constants).
 */
package com.tds;

public final class TDSRegionType {
    public static final int IO = 1;

    private TDSRegionType() {
    }
}
