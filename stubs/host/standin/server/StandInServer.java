/*
 * The one stand-in HTTP server for the remote servers this app talks to (the SDK backend, the
 * device-id server, the download host). JDK com.sun.net.httpserver, loopback only. Each area
 * registers its own endpoints (ConfigApi, AccountApi, PayApi, DeviceApi, FilesApi) and keeps its
 * own state; nothing is canned: answers are made from what is sent.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** The port that src/main/assets/TDSGlobal_info.json's baseUrl names. */
    public static final int PORT = Integer.getInteger("standin.port", 18765);
    public static final Gson GSON = new Gson();
    private static HttpServer http;

    public static String baseUrl() {
        return "http://127.0.0.1:" + PORT + "/";
    }

    /** Starts the server once; later calls do nothing while it runs. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on " + PORT, e);
        }
        http.setExecutor(Executors.newCachedThreadPool());
        ConfigApi.register(http);
        AccountApi.register(http);
        PayApi.register(http);
        DeviceApi.register(http);
        FilesApi.register(http);
        http.start();
    }

    /** Stops the server (a test of the "server down" branches); start() brings it back. */
    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The request body as a JSON object, or form fields as one; empty when there is none. */
    public static JsonObject jsonBody(HttpExchange ex) throws IOException {
        String body = body(ex);
        if (body.trim().startsWith("{")) {
            return JsonParser.parseString(body).getAsJsonObject();
        }
        JsonObject o = new JsonObject();
        parseQuery(body).forEach(o::addProperty);
        return o;
    }

    public static Map<String, String> query(HttpExchange ex) {
        return parseQuery(ex.getRequestURI().getRawQuery());
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void send(HttpExchange ex, int status, Object json) throws IOException {
        byte[] bytes = (json instanceof String ? (String) json : GSON.toJson(json)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
