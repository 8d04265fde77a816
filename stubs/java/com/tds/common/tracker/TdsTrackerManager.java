/*
 * Stand-in for TapSDK common's TdsTrackerManager: keeps the registered configs; sends nothing.
 */
package com.tds.common.tracker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TdsTrackerManager {
    private static final List<TdsTrackerConfig> TRACKERS = new CopyOnWriteArrayList<>();

    private TdsTrackerManager() {
    }

    public static void registerTracker(TdsTrackerConfig config) {
        TRACKERS.add(config);
    }
}
