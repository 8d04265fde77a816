/*
 * Holds configuration that Gson reads from JSON, with each public field mapped from a snake_case
 * key through @SerializedName. When a key is missing from the JSON, its field keeps its
 * initializer: region stays empty, appId stays -1, and the two entry lists stay empty rather than
 * null. Every other reference field stays null and enableFirebaseTrack stays false.
 */
package com.tds.xdg.architecture.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TDSConfig {

    @SerializedName("region")
    public String region = "";

    @SerializedName("app_id")
    public int appId = -1;

    @SerializedName("game_name")
    public String gameName;

    @SerializedName("facebook_client_id")
    public String facebookClientId;

    @SerializedName("google_play_games_android_client_id")
    public String googleClientId;

    @SerializedName("appsflyer_android_client_id")
    public String appsFlyerAndroidClientId;

    @SerializedName("report_url")
    public String reportUrl;

    @SerializedName("service_terms_url")
    public String serviceTermsUrl;

    @SerializedName("service_agreement_url")
    public String serviceAgreementUrl;

    @SerializedName("california_privacy_url")
    public String californiaPrivacyUrl;

    @SerializedName("android_login_entries")
    public List<String> loginEntryList = new ArrayList<>();

    @SerializedName("bind_entries")
    public List<String> bindEntryList = new ArrayList<>();

    @SerializedName("bind_entries_config")
    public List<BindEntriesConfig> bindEntriesConfig;

    @SerializedName("enable_firebase_track")
    public boolean enableFirebaseTrack;

    /**
     * Per-entry bind settings. canBind and canUnBind are ints as read from the JSON, not booleans,
     * so callers compare them against numbers.
     */
    public static class BindEntriesConfig{
        @SerializedName("entry_name")
        public String entryName;

        @SerializedName("can_bind")
        public int canBind;

        @SerializedName("can_unbind")
        public int canUnBind;
    }

}
