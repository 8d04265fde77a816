/*
 * Stand-in for the SDK backend's account endpoints (see StandInServer). Users, their bound
 * provider accounts, issued access tokens and unpaid refunds live in memory.
 *
 * POST /api/account/v1/login        JSON token {"type":3|4|7,"token":…[,"user_id":…]} → the user
 *                                   {"id":…,"login_type":…,"token":{"access_token":…,"mac_key":…}};
 *                                   a new user the first time for that provider account
 * GET  /api/account/v1/info         the user of the access token; 401 unknown token, 412 unpaid refund
 * GET  /api/account/v1/bind/status  {"<entry lower-case>":true, …} for each bound entry
 * POST /api/account/v1/bind         JSON token → {"status":bool} (false: bound to another user)
 * POST /api/account/v1/unbind       form type → {"status":bool}; type 7 (guest) deletes the user
 * GET  /api/account/v1/refund/orders the unpaid refund orders [{"order_id","product_id","product_name"}]
 * Static, for tests and run lines: userIdForToken, addRefund, revokeTokens; PayApi settles a
 * refund with settleRefund when an order is claimed under its order id.
 * Signed-in requests carry "Authorization: Bearer <access token>". Errors: {"code":…,"msg":…}.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class AccountApi {
    private static final String[] ENTRY_NAMES = {"google", "facebook", "guest"};
    private static final int[] ENTRY_TYPES = {3, 4, 7};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong NEXT_USER_ID = new AtomicLong(100001);

    /** user id → entry name → provider account key */
    private static final Map<Long, Map<String, String>> USERS = new ConcurrentHashMap<>();
    /** provider account key ("type:account") → user id */
    private static final Map<String, Long> ACCOUNTS = new ConcurrentHashMap<>();
    /** access token → the session it was issued for */
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<Long, List<JsonObject>> REFUNDS = new ConcurrentHashMap<>();

    private record Session(long userId, int type, String macKey) {
    }

    private interface Handler {
        void handle(HttpExchange ex, Long userId) throws IOException;
    }

    static void register(HttpServer http) {
        http.createContext("/api/account/v1/login", guarded(AccountApi::login));
        http.createContext("/api/account/v1/info", signedIn(AccountApi::info));
        http.createContext("/api/account/v1/bind/status", signedIn(AccountApi::bindStatus));
        http.createContext("/api/account/v1/bind", signedIn(AccountApi::bind));
        http.createContext("/api/account/v1/unbind", signedIn(AccountApi::unbind));
        http.createContext("/api/account/v1/refund/orders", signedIn((ex, userId) ->
                StandInServer.send(ex, 200, refundOrders(userId))));
    }

    /** The user an access token was issued for, or null (for PayApi). */
    public static Long userIdForToken(String accessToken) {
        Session session = accessToken == null ? null : SESSIONS.get(accessToken);
        return session == null || !USERS.containsKey(session.userId) ? null : session.userId;
    }

    /** Makes the server hold an unpaid refund of that product for the user. */
    public static void addRefund(long userId, String productId, String productName) {
        JsonObject order = new JsonObject();
        order.addProperty("order_id", UUID.randomUUID().toString());
        order.addProperty("product_id", productId);
        order.addProperty("product_name", productName);
        REFUNDS.computeIfAbsent(userId, id -> new CopyOnWriteArrayList<>()).add(order);
    }

    /** Removes the user's refund of that order id; the user with none left may sign in again. */
    static void settleRefund(long userId, String orderId) {
        REFUNDS.computeIfPresent(userId, (id, orders) -> {
            orders.removeIf(order -> order.get("order_id").getAsString().equals(orderId));
            return orders.isEmpty() ? null : orders;
        });
    }

    /** Forgets every access token issued to the user, so its next request answers 401. */
    public static void revokeTokens(long userId) {
        SESSIONS.values().removeIf(s -> s.userId == userId);
    }

    private static void login(HttpExchange ex) throws IOException {
        JsonObject token = StandInServer.jsonBody(ex);
        int type = token.get("type").getAsInt();
        String key = accountKey(type, token);
        long userId = ACCOUNTS.computeIfAbsent(key, k -> {
            long id = NEXT_USER_ID.getAndIncrement();
            Map<String, String> binds = new ConcurrentHashMap<>();
            binds.put(entryName(type), k);
            USERS.put(id, binds);
            return id;
        });
        String accessToken = randomHex(16);
        SESSIONS.put(accessToken, new Session(userId, type, randomHex(16)));
        StandInServer.send(ex, 200, user(accessToken));
    }

    private static void info(HttpExchange ex, Long userId) throws IOException {
        if (REFUNDS.containsKey(userId)) {
            error(ex, 412, "there are unpaid refunded orders");
            return;
        }
        StandInServer.send(ex, 200, user(accessToken(ex)));
    }

    private static void bindStatus(HttpExchange ex, Long userId) throws IOException {
        JsonObject status = new JsonObject();
        USERS.get(userId).keySet().forEach(entry -> status.addProperty(entry, true));
        StandInServer.send(ex, 200, status);
    }

    private static void bind(HttpExchange ex, Long userId) throws IOException {
        JsonObject token = StandInServer.jsonBody(ex);
        int type = token.get("type").getAsInt();
        String key = accountKey(type, token);
        Map<String, String> binds = USERS.get(userId);
        Long owner = ACCOUNTS.get(key);
        String bound = binds.get(entryName(type));
        // refused when that provider account is another user's, or the entry holds another account
        boolean ok = (owner == null || owner.equals(userId)) && (bound == null || bound.equals(key));
        if (ok) {
            ACCOUNTS.put(key, userId);
            binds.put(entryName(type), key);
        }
        sendStatus(ex, ok);
    }

    private static void unbind(HttpExchange ex, Long userId) throws IOException {
        int type = Integer.parseInt(StandInServer.jsonBody(ex).get("type").getAsString());
        Map<String, String> binds = USERS.get(userId);
        String key = binds.remove(entryName(type));
        if (key != null) {
            ACCOUNTS.remove(key);
        }
        if (key != null && type == 7) {
            // deleting the guest account: the user and everything issued to it go
            binds.values().forEach(ACCOUNTS::remove);
            USERS.remove(userId);
            REFUNDS.remove(userId);
            revokeTokens(userId);
        }
        sendStatus(ex, key != null);
    }

    private static JsonArray refundOrders(long userId) {
        JsonArray orders = new JsonArray();
        REFUNDS.getOrDefault(userId, List.of()).forEach(orders::add);
        return orders;
    }

    private static JsonObject user(String accessToken) {
        Session session = SESSIONS.get(accessToken);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", accessToken);
        token.addProperty("mac_key", session.macKey);
        JsonObject user = new JsonObject();
        user.addProperty("id", session.userId);
        user.addProperty("login_type", session.type);
        user.add("token", token);
        return user;
    }

    /** Facebook accounts are named by their user id; a Google id token or a device id names itself. */
    private static String accountKey(int type, JsonObject token) {
        String account = type == 4 ? token.get("user_id").getAsString() : token.get("token").getAsString();
        if (account.isEmpty()) {
            throw new IllegalArgumentException("empty account");
        }
        return entryName(type) + ":" + account;
    }

    private static String entryName(int type) {
        for (int i = 0; i < ENTRY_TYPES.length; i++) {
            if (ENTRY_TYPES[i] == type) {
                return ENTRY_NAMES[i];
            }
        }
        throw new IllegalArgumentException("unknown sign-in type " + type);
    }

    private static String accessToken(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
    }

    private static HttpHandler signedIn(Handler handler) {
        return guarded(ex -> {
            Long userId = userIdForToken(accessToken(ex));
            if (userId == null) {
                error(ex, 401, "access token invalid");
            } else {
                handler.handle(ex, userId);
            }
        });
    }

    /** A malformed request answers 400 instead of dropping the connection. */
    private static HttpHandler guarded(HttpHandler handler) {
        return ex -> {
            try {
                handler.handle(ex);
            } catch (RuntimeException e) {
                error(ex, 400, "bad request: " + e.getMessage());
            }
        };
    }

    private static void sendStatus(HttpExchange ex, boolean status) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        StandInServer.send(ex, 200, body);
    }

    private static void error(HttpExchange ex, int code, String msg) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        StandInServer.send(ex, code, body);
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
