/*
 * Declares the account endpoints as Retrofit methods returning Observables. Paths are relative to
 * the base URL the service is created with.
 */
package com.tds.xdg.account;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taptap.reactor.Observable;
import com.tds.xdg.account.bean.BindStatusBean;
import com.tds.xdg.account.bean.TDSGlobalUser;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The account endpoints of the SDK backend. Signed-in calls carry "Authorization: Bearer <access token>".
 */
interface TDSGlobalAccountService {
    /**
     * This is the only call without an Authorization header, since it is what obtains the token.
     */
    @POST("api/account/v1/login")
    Observable<TDSGlobalUser> login(@Body JsonObject token);

    @GET("api/account/v1/info")
    Observable<TDSGlobalUser> userInfo(@Header("Authorization") String authorization);

    @GET("api/account/v1/bind/status")
    Observable<JsonObject> bindStatus(@Header("Authorization") String authorization);

    @POST("api/account/v1/bind")
    Observable<BindStatusBean> bind(@Header("Authorization") String authorization, @Body JsonObject token);

    /**
     * The request is form-encoded, so the type goes as a body field; e.g. unbind(auth, 3) posts
     * type=3.
     */
    @FormUrlEncoded
    @POST("api/account/v1/unbind")
    Observable<BindStatusBean> unbind(@Header("Authorization") String authorization, @Field("type") int type);

    /**
     * The region goes in the query string, e.g. region=us gives ?region=us.
     */
    @GET("api/account/v1/refund/orders")
    Observable<JsonArray> refundOrders(@Header("Authorization") String authorization, @Query("region") String region);
}
