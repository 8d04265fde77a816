/*
 * Stand-in for Google Play Billing's BillingClient (billing 4.x API shape). It always answers
 * unpaid: a purchase flow ends as USER_CANCELED. Product details come from billing_products.json
 * on the class path (stubs/data). Only a test may set paid, by code; nothing else turns it on.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers every call on the main looper from memory. A connection always succeeds. Products come
 * from billing_products.json. Owned purchases sit in one static list shared by all clients, and
 * consume removes them by token.
 */
public class BillingClient {
    /** Set by tests alone: a purchase flow then ends in a purchase. */
    public static volatile boolean paid;
    private static final List<Purchase> OWNED = new ArrayList<>();

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op here; in Play Billing, build() throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        Map<String, String> products = products();
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (products.containsKey(sku)) {
                found.add(parse(() -> new SkuDetails(products.get(sku))));
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * Unless paid is set, no purchase screen shows and the listener just gets USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "user cancelled"), null));
            return new BillingResult(BillingResponseCode.OK, "");
        }
        JsonObject json = new JsonObject();
        json.addProperty("orderId", "GPA." + UUID.randomUUID());
        json.addProperty("packageName", activity.getPackageName());
        json.addProperty("productId", params.skuDetails.getSku());
        json.addProperty("purchaseTime", System.currentTimeMillis());
        json.addProperty("purchaseState", 0);
        json.addProperty("purchaseToken", UUID.randomUUID().toString());
        json.addProperty("quantity", 1);
        Purchase purchase = parse(() -> new Purchase(json.toString(), ""));
        synchronized (OWNED) {
            OWNED.add(purchase);
        }
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * The sku type is ignored here, so every owned purchase comes back.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases;
        synchronized (OWNED) {
            purchases = new ArrayList<>(OWNED);
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean owned;
        synchronized (OWNED) {
            owned = OWNED.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        }
        BillingResult result = new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, "");
        main.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    /** The product data file: productId → its SkuDetails JSON. */
    private static Map<String, String> products() {
        try (InputStream in = BillingClient.class.getClassLoader().getResourceAsStream("billing_products.json")) {
            JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Map<String, String> products = new LinkedHashMap<>();
            for (int i = 0; i < array.length(); i++) {
                products.put(array.getJSONObject(i).getString("productId"), array.getJSONObject(i).toString());
            }
            return products;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("billing_products.json unreadable", e);
        }
    }

    private interface JsonMaker<T> {
        T make() throws JSONException;
    }

    private static <T> T parse(JsonMaker<T> maker) {
        try {
            return maker.make();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
