/* Stand-in server endpoints (see StandInServer): the device-id server. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public final class DeviceApi {
    /** The last device map posted, for tests. */
    public static volatile JsonObject lastPosted;

    static void register(HttpServer http) {
        // POST /v3/profile/android, body: the device map as JSON; answer {"code":0,"deviceId":id}
        http.createContext("/v3/profile/android", ex -> {
            if (!"POST".equals(ex.getRequestMethod())) {
                StandInServer.send(ex, 405, "{}");
                return;
            }
            JsonObject map = StandInServer.jsonBody(ex);
            lastPosted = map;
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("deviceId", idOf(map));
            StandInServer.send(ex, 200, answer);
        });
    }

    /** SHA-256 of the map's JSON with keys sorted at every level: the same map, the same id. */
    public static String idOf(JsonObject map) {
        try {
            byte[] json = StandInServer.GSON.toJson(canonical(map)).getBytes(StandardCharsets.UTF_8);
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(json)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonElement canonical(JsonElement e) {
        if (e.isJsonObject()) {
            TreeMap<String, JsonElement> sorted = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                sorted.put(entry.getKey(), canonical(entry.getValue()));
            }
            JsonObject o = new JsonObject();
            sorted.forEach(o::add);
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(canonical(x)));
            return a;
        }
        return e;
    }
}
