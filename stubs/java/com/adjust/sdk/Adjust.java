/*
 * Stand-in for the Adjust SDK's Adjust: prints each call (session pause/resume, tracked events).
 */
package com.adjust.sdk;

public final class Adjust {
    private Adjust() {
    }

    public static void onResume() {
        System.out.println("Adjust onResume");
    }

    public static void onPause() {
        System.out.println("Adjust onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        System.out.println("Adjust trackEvent " + event);
    }
}
