/*
 * Sends each event to the analytics backends. init records which backends are on. Every public
 * method builds a key/value map and hands it to track, which sends it to each enabled backend
 * under the same event name. Purchase tracking builds its Adjust event in advance so the revenue
 * and order id go with it. Before init, Firebase and AppsFlyer are off.
 */
package com.tds.xdg.core.tracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tds.xdg.architecture.entity.TDSConfig;
import com.tds.xdg.core.entities.TDSGlobalInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands each game event to the analytics the config turns on: Adjust always, Firebase Analytics
 * when enable_firebase_track is set, AppsFlyer when its client id is set.
 */
public class TrackerManager {
    private static final TrackerManager INSTANCE = new TrackerManager();

    private Application app;
    private FirebaseAnalytics firebaseAnalytics;
    private boolean appsFlyerEnabled;

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, TDSConfig config, Application application, TDSGlobalInfo info) {
        this.app = application;
        // Null turns Firebase off; track checks this field on every event.
        this.firebaseAnalytics = config.enableFirebaseTrack ? FirebaseAnalytics.getInstance(application) : null;
        // A null or empty client id turns AppsFlyer off; the activity is used only to start it.
        this.appsFlyerEnabled = !TextUtils.isEmpty(config.appsFlyerAndroidClientId);
        if (appsFlyerEnabled) {
            AppsFlyerLib.getInstance().start(activity, config.appsFlyerAndroidClientId);
        }
    }

    public void trackUser(String userId) {
        track("track_user", values("user_id", userId), null);
    }

    public void trackUser(String roleId, String roleName, String serverId, int level) {
        track("track_role", values("role_id", roleId, "role_name", roleName, "server_id", serverId, "level", level), null);
    }

    public void trackEvent(String eventName) {
        track(eventName, values(), null);
    }

    public void trackEvent(String eventName, Map<String, Object> eventValues) {
        track(eventName, eventValues, null);
    }

    public void trackAchievement() {
        track("achievement", values(), null);
    }

    public void eventCompletedTutorial() {
        track("tutorial_complete", values(), null);
    }

    public void eventCreateRole() {
        track("create_role", values(), null);
    }

    public void trackPurchaseEvent(String orderId, String productId, String revenue, String currency, int quantity) {
        AdjustEvent adjustEvent = new AdjustEvent("purchase");
        // revenue must parse as a decimal number, so "4.99" gives 4.99 in the given currency; any
        // other text throws before any backend receives the event.
        adjustEvent.setRevenue(Double.parseDouble(revenue), currency);
        adjustEvent.setOrderId(orderId);
        track("purchase", values("order_id", orderId, "product_id", productId, "revenue", revenue,
                "currency", currency, "quantity", quantity), adjustEvent);
    }

    private void track(String eventName, Map<String, Object> eventValues, AdjustEvent adjustEvent) {
        if (adjustEvent == null) {
            adjustEvent = new AdjustEvent(eventName);
        }
        // Adjust and Firebase get each value as text, so level 12 becomes "12" and null becomes
        // "null"; AppsFlyer gets the map unchanged.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : eventValues.entrySet()) {
            adjustEvent.addCallbackParameter(entry.getKey(), String.valueOf(entry.getValue()));
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Adjust.trackEvent(adjustEvent);
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventName, bundle);
        }
        if (appsFlyerEnabled) {
            AppsFlyerLib.getInstance().logEvent(app, eventName, eventValues);
        }
    }

    /**
     * Arguments alternate key and value, with String keys, and the LinkedHashMap keeps the given
     * order; for example ("role_id", "r1", "level", 3) gives {role_id=r1, level=3}.
     */
    private static Map<String, Object> values(Object... keysAndValues) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return values;
    }
}
