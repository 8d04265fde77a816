package com.tds.xdg.pay;

import com.google.gson.JsonObject;
import com.taptap.reactor.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The SDK backend's payment endpoints; authorization is "Bearer " + the access token.
 */
public interface TDSGlobalPaymentService {
    /** The promotion purchase waiting for the user and product: {original_json, signature}; 404 when none. */
    @GET("api/pay/v1/promotion")
    Observable<JsonObject> checkPromotion(@Header("Authorization") String authorization, @Query("product_id") String productId);

    /** Claims the purchase for the order; the answer is the recorded order with its id. */
    @POST("api/pay/v1/order")
    Observable<JsonObject> submitOrder(@Header("Authorization") String authorization, @Body JsonObject order);
}
