/*
 * Signs users in, fetches and stores the user, and manages bindings and refund orders through the
 * account service. init must run first, because it sets the preferences that every stored-user
 * method reads. Signed-in requests take their Authorization header from the access token inside
 * the stored user. Every request passes through request(), which turns failures into
 * TDSGlobalError before subscribers see them.
 */
package com.tds.xdg.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.skynet.Skynet;
import com.tds.xdg.account.bean.BindStatusBean;
import com.tds.xdg.account.bean.TDSAccessToken;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.Callback;
import com.tds.xdg.architecture.async.AbstractSubscriber;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.entity.Token;
import com.tds.xdg.architecture.models.error.TDSGlobalError;

/**
 * The signed-in user, with its access token inside, is kept in preferences, so a new activity (or
 * process) still finds it. Every request's failure arrives as a TDSGlobalError.
 */
public enum TDSGlobalAccountComponent {
    /**
     * Enum singleton: the one instance holds config and preferences for the whole process.
     */
    INSTANCE;

    private static final String KEY_USER = "user";
    private final Gson gson = new Gson();
    private ComponentConfig config;
    private SharedPreferences preferences;

    public void init(ComponentConfig config) {
        this.config = config;
        // Until this runs, preferences is null and every storage method throws a
        // NullPointerException.
        this.preferences = config.context().getSharedPreferences("tds_account", Context.MODE_PRIVATE);
    }

    public ComponentConfig getComponentConfig() {
        return config;
    }

    public void login(Token token, Callback<TDSGlobalUser> callback) {
        // The token is serialised with its subclass fields, so one endpoint serves every sign-in
        // type. The user goes to the callback on the main thread and is not stored here; signed-in
        // calls only carry its token after saveTDSUser stores it.
        request(service().login(gson.toJsonTree(token).getAsJsonObject()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(callback));
    }

    /** Fetches the user of the stored access token and stores the answer. */
    public Observable<TDSGlobalUser> getUserInfo() {
        // The user is stored inside map, before the value is emitted, so a subscriber reading
        // getTDSUser in onNext already sees the new user.
        return request(service().userInfo(authorization())).map(user -> {
            saveTDSUser(user);
            return user;
        });
    }

    public TDSAccessToken getAccessToken() {
        TDSGlobalUser user = getTDSUser();
        return user == null ? null : user.getAccessToken();
    }

    public TDSGlobalUser getTDSUser() {
        // The user is parsed on every call, so each call returns a new object, and edits to it
        // persist only through saveTDSUser.
        String json = preferences.getString(KEY_USER, null);
        return json == null ? null : gson.fromJson(json, TDSGlobalUser.class);
    }

    public void saveTDSUser(TDSGlobalUser user) {
        preferences.edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    /**
     * Removes the whole stored user, not just its token, so getTDSUser returns null afterwards.
     */
    public void clearToken() {
        preferences.edit().remove(KEY_USER).apply();
    }

    /** A JSON object with a lower-case key for each entry bound to the user. */
    public Observable<JsonObject> getBindAccountStatus() {
        return request(service().bindStatus(authorization()));
    }

    public Observable<BindStatusBean> bind(Token token) {
        return request(service().bind(authorization(), gson.toJsonTree(token).getAsJsonObject()));
    }

    public Observable<BindStatusBean> unBind(int type) {
        return request(service().unbind(authorization(), type));
    }

    /** The orders the server holds unpaid refunds for, each with its product_name. */
    public Observable<JsonArray> getRefundOrders(String region) {
        return request(service().refundOrders(authorization(), region));
    }

    private static TDSGlobalAccountService service() {
        return Skynet.getService("tds", TDSGlobalAccountService.class);
    }

    private String authorization() {
        TDSAccessToken token = getAccessToken();
        // With no stored user, the header is sent as the empty string rather than left out.
        return token == null ? "" : "Bearer " + token.getAccessToken();
    }

    private static <T> Observable<T> request(Observable<T> source) {
        // Values and completion pass through unchanged; only errors are rewrapped.
        // TDSGlobalError.from returns an existing TDSGlobalError as is, so a second wrap in
        // AbstractSubscriber changes nothing.
        return Observable.create(subscriber -> source.subscribe(new Subscriber<T>() {
            @Override
            public void onNext(T t) {
                subscriber.onNext(t);
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(TDSGlobalError.from(e));
            }

            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }
        }));
    }
}
