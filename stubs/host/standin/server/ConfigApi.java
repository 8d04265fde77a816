/*
 * Stand-in for the SDK backend's config endpoint (see StandInServer).
 * GET /api/init/v1/config?client_id=<id> answers the TDSConfig JSON made for that client id, or
 * 400 {"code":400,"msg":…} for a client id it does not know.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConfigApi {
    /** The known client ids: the one in src/main/assets/TDSGlobal_info.json. Tests may change it. */
    public static final Set<String> CLIENTS = ConcurrentHashMap.newKeySet();

    static {
        CLIENTS.add("tdsg-standin-client");
    }

    /** The bind entries served with can_unbind 0 (for Guest: no account deletion). Tests may change it. */
    public static final Set<String> FIXED_ENTRIES = ConcurrentHashMap.newKeySet();

    /** The query names of the report URL: the parameters the SDK's report page takes. Tests may change it. */
    public static final List<String> REPORT_PARAMS = new CopyOnWriteArrayList<>(Arrays.asList("client_id", "server_id",
            "role_id", "role_name", "region", "access_token", "user_id", "sdk_ver", "sdk_lang", "app_ver", "app_ver_code",
            "res", "cpu", "mem", "pt", "os", "brand", "mod", "game_name"));

    static void register(HttpServer http) {
        http.createContext("/api/init/v1/config", ConfigApi::config);
    }

    private static void config(HttpExchange ex) throws IOException {
        String clientId = StandInServer.query(ex).get("client_id");
        if (clientId == null || !CLIENTS.contains(clientId)) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 400);
            error.addProperty("msg", "unknown client id: " + clientId);
            StandInServer.send(ex, 400, error);
            return;
        }
        StandInServer.send(ex, 200, configFor(clientId));
    }

    private static JsonObject configFor(String clientId) {
        String base = StandInServer.baseUrl();
        int appId = Math.floorMod(clientId.hashCode(), 900000) + 100000;
        StringBuilder reportUrl = new StringBuilder(base).append("report");
        for (int i = 0; i < REPORT_PARAMS.size(); i++) {
            reportUrl.append(i == 0 ? '?' : '&').append(REPORT_PARAMS.get(i)).append('=');
        }
        JsonObject c = new JsonObject();
        c.addProperty("region", "US");
        c.addProperty("app_id", appId);
        c.addProperty("game_name", "Security");
        c.addProperty("facebook_client_id", "fb" + appId);
        c.addProperty("google_play_games_android_client_id", clientId + ".apps.googleusercontent.com");
        c.addProperty("report_url", reportUrl.toString());
        c.addProperty("service_terms_url", base + "terms/service?client_id=" + clientId);
        c.addProperty("service_agreement_url", base + "terms/agreement?client_id=" + clientId);
        c.addProperty("california_privacy_url", base + "terms/california?client_id=" + clientId);
        c.add("android_login_entries", array("Google", "Facebook", "Guest", "Apple"));
        c.add("bind_entries", array("Google", "Facebook", "Apple", "Guest"));
        JsonArray bindConfig = new JsonArray();
        for (String name : new String[]{"Google", "Facebook", "Apple", "Guest"}) {
            // for Guest, can_unbind 1 allows deleting it
            JsonObject entry = new JsonObject();
            entry.addProperty("entry_name", name);
            entry.addProperty("can_bind", 1);
            entry.addProperty("can_unbind", FIXED_ENTRIES.contains(name) ? 0 : 1);
            bindConfig.add(entry);
        }
        c.add("bind_entries_config", bindConfig);
        c.addProperty("enable_firebase_track", true);
        return c;
    }

    private static JsonArray array(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }
}
