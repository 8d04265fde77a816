/*
 * Stand-in server endpoints (see StandInServer) for payments: promotion purchases waiting for a user
 * and product, and the orders that claim purchases. An order claimed under the order id of one of
 * the user's refunds settles that refund. The user comes from the access token.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PayApi {
    /** "userId|productId" → the waiting promotion purchase (Google Play purchase JSON). */
    private static final Map<String, JsonObject> PROMOTIONS = new ConcurrentHashMap<>();
    /** purchase token → the order that claimed it. */
    private static final Map<String, JsonObject> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ORDER_ID = new AtomicLong(1);

    static void register(HttpServer http) {
        // GET ?product_id=…, Authorization: Bearer <token> → {original_json, signature}; 404 when none waits
        http.createContext("/api/pay/v1/promotion", guarded(ex -> {
            Long userId = userId(ex);
            if (userId == null) {
                StandInServer.send(ex, 401, error(401, "invalid access token"));
                return;
            }
            JsonObject purchase = PROMOTIONS.get(userId + "|" + StandInServer.query(ex).get("product_id"));
            if (purchase == null) {
                StandInServer.send(ex, 404, error(404, "no promotion waiting"));
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("original_json", purchase.toString());
            answer.addProperty("signature", "");
            StandInServer.send(ex, 200, answer);
        }));
        // POST {original_json, signature, order_id, product_id, role_id, server_id, ext, type, promotion}
        // → the recorded order with its id; 409 when the purchase is claimed already
        http.createContext("/api/pay/v1/order", guarded(ex -> {
            if (!"POST".equals(ex.getRequestMethod())) {
                StandInServer.send(ex, 405, error(405, "POST only"));
                return;
            }
            Long userId = userId(ex);
            if (userId == null) {
                StandInServer.send(ex, 401, error(401, "invalid access token"));
                return;
            }
            JsonObject order = StandInServer.jsonBody(ex);
            JsonObject purchase = JsonParser.parseString(order.get("original_json").getAsString()).getAsJsonObject();
            String token = purchase.get("purchaseToken").getAsString();
            String promotionKey = null;
            for (Map.Entry<String, JsonObject> entry : PROMOTIONS.entrySet()) {
                if (entry.getValue().get("purchaseToken").getAsString().equals(token)) {
                    promotionKey = entry.getKey();
                }
            }
            if (promotionKey != null && !promotionKey.startsWith(userId + "|")) {
                StandInServer.send(ex, 403, error(403, "promotion of another user"));
                return;
            }
            order.addProperty("id", NEXT_ORDER_ID.getAndIncrement());
            order.addProperty("user_id", userId);
            order.addProperty("purchase_token", token);
            order.addProperty("claimed", true);
            if (ORDERS.putIfAbsent(token, order) != null) {
                StandInServer.send(ex, 409, error(409, "purchase claimed already"));
                return;
            }
            if (promotionKey != null) {
                PROMOTIONS.remove(promotionKey);
            }
            if (order.has("order_id") && !order.get("order_id").isJsonNull()) {
                AccountApi.settleRefund(userId, order.get("order_id").getAsString());
            }
            StandInServer.send(ex, 200, order);
        }));
    }

    /** Puts a promotion purchase of the product in place for the user; returns its purchase token. */
    public static String putPromotion(long userId, String productId) {
        JsonObject purchase = new JsonObject();
        purchase.addProperty("orderId", "PROMO." + UUID.randomUUID());
        purchase.addProperty("productId", productId);
        purchase.addProperty("purchaseTime", System.currentTimeMillis());
        purchase.addProperty("purchaseState", 0);
        purchase.addProperty("purchaseToken", UUID.randomUUID().toString());
        purchase.addProperty("quantity", 1);
        PROMOTIONS.put(userId + "|" + productId, purchase);
        return purchase.get("purchaseToken").getAsString();
    }

    /** The order that claimed the purchase, or null. */
    public static JsonObject order(String purchaseToken) {
        return ORDERS.get(purchaseToken);
    }

    private static Long userId(HttpExchange ex) {
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return AccountApi.userIdForToken(authorization.substring("Bearer ".length()));
    }

    /** A malformed request answers 400 instead of dropping the connection. */
    private static HttpHandler guarded(HttpHandler handler) {
        return ex -> {
            try {
                handler.handle(ex);
            } catch (RuntimeException e) {
                StandInServer.send(ex, 400, error(400, "bad request: " + e.getMessage()));
            }
        };
    }

    private static JsonObject error(int code, String msg) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("msg", msg);
        return error;
    }
}
