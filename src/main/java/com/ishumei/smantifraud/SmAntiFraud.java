/*
 * Gathers the device map on the caller's thread, serialises it with Gson, posts it from a
 * background thread and keeps the answer's deviceId in a volatile field read by getDeviceId.
 * create also publishes the option and the application context as static fields that the
 * collectors read, so it must run before them. A second create resets the id and supersedes any
 * request still in flight.
 */
package com.ishumei.smantifraud;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.ishumei.device.DeviceInfoCollector;
import com.ishumei.device.FieldKey;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/** Posts the device map to the option's URL and keeps the device id the answer carries. */
public class SmAntiFraud {
    private static final String TAG = "SmAntiFraud";
    /** Bit 0 set: the collector's md5 mode. */
    private static final int MODE_MD5 = 1;
    // DeviceInfo goes out under its @FieldKey names
    private static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(f -> {
        FieldKey key = f.getAnnotation(FieldKey.class);
        return key != null ? key.name() : f.getName();
    }).create();

    public static SmOption option;
    public static Context context;
    private static volatile String deviceId = "";

    public static void create(Context ctx, SmOption smOption) {
        option = smOption;
        // The application context outlives any activity passed in, so keeping it in a static field
        // does not hold that activity.
        context = ctx.getApplicationContext();
        // The id is cleared before the new request, so getDeviceId never returns an id obtained
        // under an earlier option.
        deviceId = "";
        // Collection runs synchronously here, before the thread starts, so create blocks for as
        // long as the collector takes.
        byte[] body = GSON.toJson(DeviceInfoCollector.getInstance().collectInfo(MODE_MD5))
                .getBytes(StandardCharsets.UTF_8);
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(smOption.url).openConnection();
                // Bounded connect and read waits make a dead server end the thread with a logged
                // failure instead of hanging it.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                try (Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                    // A body without deviceId makes get return null. The resulting
                    // NullPointerException is caught below like any network failure, which leaves
                    // the id at "".
                    String id = JsonParser.parseReader(in).getAsJsonObject().get("deviceId").getAsString();
                    // Only the latest create may publish. If create ran again meanwhile, option no
                    // longer equals this smOption and the older answer is dropped.
                    if (option == smOption) {
                        deviceId = id;
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "device id request failed: " + e);
            }
        }, TAG).start();
    }

    /** The id from the server; "" before it answers or when it cannot be reached. */
    public static String getDeviceId() {
        return deviceId;
    }

    public static class SmOption {
        private String url;
        private String organization;
        private String appId;
        private String publicKey;
        private String ainfoKey;
        private boolean cloudConf;
        private final Set<String> notCollect = new HashSet<>();

        public void setUrl(String url) {
            this.url = url;
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setAinfoKey(String ainfoKey) {
            this.ainfoKey = ainfoKey;
        }

        public void setCloudConf(boolean cloudConf) {
            this.cloudConf = cloudConf;
        }

        /** Map keys to leave out of the collection; add to it before create. */
        public Set<String> getNotCollect() {
            return notCollect;
        }

        public String getAppId() {
            return appId;
        }
    }
}
