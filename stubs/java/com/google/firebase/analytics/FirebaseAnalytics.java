/*
 * Stand-in for Firebase Analytics' FirebaseAnalytics: prints each logged event with its values.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        // Needs a bundle: null throws here, while Firebase accepts null params.
        for (String key : params.keySet()) {
            values.put(key, params.get(key));
        }
        System.out.println("FirebaseAnalytics logEvent " + name + " " + values);
    }
}
