/*
 * Runs in-app purchases against Google Play billing and the SDK server, after init has set the
 * status subject and built the billing client. payWithProduct looks up the product through
 * billing() and querySkuDetails, launches billing's flow and stores the callback in flowCallback.
 * onPurchasesUpdated takes that callback and calls submitOrder, which has the server claim the
 * purchase, consumes it and delivers a result with price data from knownSkuDetails. checkPromotion
 * and queryAllPurchase let a caller fetch purchases made elsewhere and submit them the same way.
 * Progress goes out as actions on purchaseUpdateSubject.
 */
package com.tds.xdg.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.gson.JsonObject;
import com.taptap.reactor.Observable;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.reactor.subjects.PublishSubject;
import com.taptap.skynet.Skynet;
import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.account.bean.TDSAccessToken;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.pay.constants.Constants;
import com.tds.xdg.pay.entities.XDGPurchaseEventParametersBean;
import com.tds.xdg.pay.models.TDSInternalOrderUpdateAction;
import com.tds.xdg.pay.models.TDSOrderUpdateAction;
import com.tds.xdg.pay.models.TDSPurchasePrepareAction;
import com.tds.xdg.pay.models.TDSPurchaseUpdateAction;
import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;
import com.tds.xdg.pay.wallet.entities.OrderInfo;
import com.tds.xdg.pay.wallet.entities.TDSGlobalSkuDetails;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Google Play billing and the server's promotions and orders. A purchase counts once the server
 * has claimed it; the purchase is then consumed at billing.
 */
public class TDSGlobalPaymentComponent implements PurchasesUpdatedListener {
    private static final TDSGlobalPaymentComponent INSTANCE = new TDSGlobalPaymentComponent();

    /**
     * Set by init; payWithProduct and submitOrder push progress onto it straight away, so init has
     * to run before either.
     */
    private PublishSubject<TDSPurchaseUpdateAction> purchaseUpdateSubject;
    /**
     * Built by init with this object as listener, so every purchase update billing reports reaches
     * onPurchasesUpdated.
     */
    private BillingClient billingClient;
    /** The payment whose billing flow is open. */
    private TDSGlobalPaymentCallback<Object> flowCallback;
    /** Details of every product billing has described, for the purchase tracking. */
    private final Map<String, SkuDetails> knownSkuDetails = new ConcurrentHashMap<>();

    public static TDSGlobalPaymentComponent getInstance() {
        return INSTANCE;
    }

    public void init(ComponentConfig componentConfig, PublishSubject<TDSPurchaseUpdateAction> purchaseUpdateSubject) {
        this.purchaseUpdateSubject = purchaseUpdateSubject;
        // The billing library requires enablePendingPurchases before it builds a client.
        this.billingClient = BillingClient.newBuilder(componentConfig.context()).setListener(this).enablePendingPurchases().build();
    }

    /** Emits the promotion purchase waiting at the server for the signed-in user and the product; errors when none waits. */
    public Observable<Purchase> checkPromotion(String productId) {
        TDSAccessToken accessToken = TDSGlobalAccountComponent.INSTANCE.getAccessToken();
        // With no signed-in user this returns a 401 error without calling the server.
        if (accessToken == null) {
            return Observable.error(new TDSGlobalError(401, "not signed in"));
        }
        return service().checkPromotion(authorization(accessToken), productId).flatMap(answer -> {
            try {
                // The Purchase constructor parses original_json; malformed JSON becomes an error
                // on the stream.
                return Observable.just(new Purchase(answer.get("original_json").getAsString(), answer.get("signature").getAsString()));
            } catch (JSONException e) {
                return Observable.error(e);
            }
        });
    }

    /**
     * Has the server claim the purchase under the callback's order info. consumed: billing has
     * already consumed the purchase, so it is not consumed again.
     */
    public void submitOrder(Purchase purchase, TDSGlobalPaymentCallback<Object> callback, boolean consumed) {
        // The game fills this through fillOrderInfo, and it must be set before this call.
        OrderInfo orderInfo = callback.orderInfo;
        TDSAccessToken accessToken = TDSGlobalAccountComponent.INSTANCE.getAccessToken();
        // PROCESSING goes out before the claim, even with no signed-in user, and each path then
        // sends COMPLETED or FAILED.
        purchaseUpdateSubject.onNext(new TDSOrderUpdateAction(Constants.OrderStatus.PROCESSING));
        Observable<JsonObject> claim = accessToken == null
                ? Observable.error(new TDSGlobalError(401, "not signed in"))
                : service().submitOrder(authorization(accessToken), orderBody(purchase, orderInfo));
        // The claim runs on an io thread and both handlers run on the main thread.
        claim.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(order -> {
            purchaseUpdateSubject.onNext(new TDSOrderUpdateAction(Constants.OrderStatus.COMPLETED));
            // The server's order id comes first; the other fields are the game's order info with
            // status COMPLETED.
            purchaseUpdateSubject.onNext(new TDSInternalOrderUpdateAction(new OrderInfo(order.get("id").getAsLong(),
                    orderInfo.productId, orderInfo.roleId, orderInfo.serverId, orderInfo.ext,
                    Constants.OrderStatus.COMPLETED, orderInfo.type, orderInfo.orderId, orderInfo.promotion)));
            // Consumed only after the server's claim, so an unclaimed purchase stays with billing
            // for queryAllPurchase to find.
            if (!consumed) {
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        (result, token) -> TDSLogger.i("consume " + token + ": " + result.getResponseCode()));
            }
            // Only the first product of the purchase is tracked.
            String productId = purchase.getSkus().get(0);
            SkuDetails skuDetails = knownSkuDetails.get(productId);
            // The price comes from the cached details, so 4,990,000 micros gives 4.99; a product
            // not queried in this session gives 0 and an empty currency.
            callback.deliver(new TDSGlobalPaymentResult(0, "purchase claimed"), new XDGPurchaseEventParametersBean(
                    purchase.getOrderId(), productId,
                    skuDetails == null ? 0 : skuDetails.getPriceAmountMicros() / 1_000_000d,
                    skuDetails == null ? "" : skuDetails.getPriceCurrencyCode(), purchase.getQuantity()));
        }, throwable -> {
            purchaseUpdateSubject.onNext(new TDSOrderUpdateAction(Constants.OrderStatus.FAILED));
            TDSGlobalError error = TDSGlobalError.from(throwable);
            // Server code 1028 maps to -2; any other failure, including no signed-in user, maps to
            // -1.
            callback.deliver(new TDSGlobalPaymentResult(error.getCode() == 1028 ? -2 : -1, error.getMessage()), null);
        });
    }

    /** Opens billing's purchase flow for the product; the result reaches the callback. */
    public void payWithProduct(Activity activity, String productId, TDSGlobalPaymentCallback<Object> callback) {
        // START goes out before billing connects, and each branch below sends END.
        purchaseUpdateSubject.onNext(new TDSPurchasePrepareAction(Constants.PurchasePrepareStage.START));
        querySkuDetails(Collections.singletonList(productId)).observeOn(AndroidSchedulers.mainThread()).subscribe(skuDetailsList -> {
            purchaseUpdateSubject.onNext(new TDSPurchasePrepareAction(Constants.PurchasePrepareStage.END));
            // Billing did not recognise the product, so no flow is opened.
            if (skuDetailsList.isEmpty()) {
                callback.deliver(new TDSGlobalPaymentResult(-1, "unknown product " + productId), null);
                return;
            }
            // Stored before the launch because billing answers through onPurchasesUpdated; a new
            // call while a flow is open replaces the stored callback.
            flowCallback = callback;
            BillingResult result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // A flow that failed to open is cleared here, so a later update is not delivered
                // to its callback.
                flowCallback = null;
                callback.deliver(paymentResult(result.getResponseCode(), result.getDebugMessage()), null);
            }
        }, throwable -> {
            purchaseUpdateSubject.onNext(new TDSPurchasePrepareAction(Constants.PurchasePrepareStage.END));
            TDSGlobalError error = TDSGlobalError.from(throwable);
            // The error carries its own code; for example, the 9999 from an uninitialised client
            // gives -1.
            callback.deliver(paymentResult(error.getCode(), error.getMessage()), null);
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Taken and cleared at once, so one flow's answer is delivered only once.
        TDSGlobalPaymentCallback<Object> callback = flowCallback;
        flowCallback = null;
        // billing also reports purchases finished outside a flow of this session: none is waited for
        if (callback == null) {
            return;
        }
        // Only the first purchase of the update is submitted.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            submitOrder(purchases.get(0), callback, false);
        } else {
            // An OK code with no purchases also lands here and gives -1.
            callback.deliver(paymentResult(billingResult.getResponseCode(), billingResult.getDebugMessage()), null);
        }
    }

    /** The details of those products that billing knows, in the asked order. */
    public Observable<List<TDSGlobalSkuDetails>> queryWithProducts(List<String> productIds) {
        // Keeps only the id and formatted price of each product; products billing does not know
        // are left out.
        return querySkuDetails(productIds).map(skuDetailsList -> {
            List<TDSGlobalSkuDetails> details = new ArrayList<>();
            for (SkuDetails skuDetails : skuDetailsList) {
                details.add(new TDSGlobalSkuDetails(skuDetails.getSku(), skuDetails.getPrice()));
            }
            return details;
        });
    }

    /** The in-app purchases billing holds that are not consumed yet. */
    public Observable<List<Purchase>> queryAllPurchase() {
        return billing().flatMap(client -> Observable.<List<Purchase>>create(subscriber ->
                client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
                    // The answer arrives on billing's callback thread; no scheduler is set here.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        subscriber.onNext(purchases);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new TDSGlobalError(result.getResponseCode(), result.getDebugMessage()));
                    }
                })));
    }

    private Observable<List<SkuDetails>> querySkuDetails(List<String> productIds) {
        // Queries in-app products only, not subscriptions.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(BillingClient.SkuType.INAPP).build();
        return billing().flatMap(client -> Observable.<List<SkuDetails>>create(subscriber ->
                client.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Every successful query refreshes knownSkuDetails, which submitOrder
                        // reads for the price it tracks.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            knownSkuDetails.put(skuDetails.getSku(), skuDetails);
                        }
                        subscriber.onNext(skuDetailsList);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new TDSGlobalError(result.getResponseCode(), result.getDebugMessage()));
                    }
                })));
    }

    /** The billing client once connected. */
    private Observable<BillingClient> billing() {
        // Each subscription starts a new connection, so every query connects before it asks.
        return Observable.create(subscriber -> {
            BillingClient client = billingClient;
            if (client == null) {
                // init has not run yet.
                subscriber.onError(new TDSGlobalError(9999, "payment not initialized"));
                return;
            }
            client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        subscriber.onNext(client);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new TDSGlobalError(result.getResponseCode(), result.getDebugMessage()));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect is only logged; the next query connects again.
                    TDSLogger.i("billing service disconnected");
                }
            });
        });
    }

    /** A user's cancel is 1, any other failure -1. */
    private static TDSGlobalPaymentResult paymentResult(int billingCode, String message) {
        return new TDSGlobalPaymentResult(billingCode == BillingClient.BillingResponseCode.USER_CANCELED ? 1 : -1, message);
    }

    /**
     * The claim body: the purchase as billing signed it, plus the game's order fields.
     */
    private static JsonObject orderBody(Purchase purchase, OrderInfo orderInfo) {
        JsonObject body = new JsonObject();
        body.addProperty("original_json", purchase.getOriginalJson());
        body.addProperty("signature", purchase.getSignature());
        body.addProperty("order_id", orderInfo.orderId);
        body.addProperty("product_id", orderInfo.productId);
        body.addProperty("role_id", orderInfo.roleId);
        body.addProperty("server_id", orderInfo.serverId);
        body.addProperty("ext", orderInfo.ext);
        body.addProperty("type", orderInfo.type);
        body.addProperty("promotion", orderInfo.promotion);
        return body;
    }

    private static String authorization(TDSAccessToken accessToken) {
        // For example, token abc gives "Bearer abc".
        return "Bearer " + accessToken.getAccessToken();
    }

    private static TDSGlobalPaymentService service() {
        // The "tds" service is the one ApiHelper.initSkynet registers with the base URL, so that
        // has to run first.
        return Skynet.getService("tds", TDSGlobalPaymentService.class);
    }
}
