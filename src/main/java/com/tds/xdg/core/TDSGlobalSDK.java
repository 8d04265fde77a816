/*
 * Exposes the SDK as static methods, each of which forwards to one shared TDSGlobalCore created
 * when the class loads. login also remembers its callback in a static field, so loginAgain can
 * repeat the sign-in and answer the same callback; AccountSafeFragment uses this after dismissing
 * itself to return to sign-in. Some public names differ from the core's, and report fills in one
 * argument itself.
 */
package com.tds.xdg.core;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.Callback;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.wallet.entities.TDSGlobalSkuDetails;
import com.tds.xdg.share.TDSGlobalShareCallback;

import java.util.List;

/**
 * Static entry point of the SDK; every call goes to the one TDSGlobalCore.
 */
public class TDSGlobalSDK {
    /**
     * Created once on class load; every static method in this class delegates to this one object.
     */
    private static final TDSGlobalCore CORE = new TDSGlobalCore();
    /** The game's last login callback; a sign-in the SDK starts itself answers there too. */
    private static Callback<TDSGlobalUser> loginCallback = (user, error) -> {
    };

    public static void init(Activity activity, TDSGlobalInitCallback callback) {
        CORE.init(activity, callback);
    }

    public static void setLanguage(int language) {
        CORE.setLanguage(language);
    }

    public static void login(Callback<TDSGlobalUser> callback) {
        // Stored before the core starts, so a loginAgain triggered during or after this sign-in
        // answers this same callback.
        loginCallback = callback;
        CORE.login(callback);
    }

    public static void loginAgain() {
        // Reuses the last callback given to login; if login was never called it is the initial
        // no-op lambda, so the result is dropped.
        CORE.login(loginCallback);
    }

    public static void logout() {
        CORE.logout();
    }

    public static void addUserStatusChangeCallback(TDSGlobalUserStatusChangeCallback callback) {
        CORE.addUserStatusChangeCallback(callback);
    }

    public static TDSGlobalUserStatusChangeCallback getUserStatusChangeCallback() {
        return CORE.getUserStatusChangeCallback();
    }

    public static void openUserCenter() {
        // The public name openUserCenter maps to the core's openAccountSafeCenter.
        CORE.openAccountSafeCenter();
    }

    /**
     * Server id, role id and role name; the user id comes from the signed-in user.
     */
    public static void report(String serverId, String roleId, String roleName) {
        // This entry point takes no extra info, so the core receives an empty string for it.
        CORE.report(serverId, roleId, roleName, "");
    }

    public static void payWithChannel(String orderId, String productId, String roleId, String serverId, String ext, TDSGlobalPaymentCallback<Object> callback) {
        CORE.payWithChannel(orderId, productId, roleId, serverId, ext, callback);
    }

    public static void payWithWeb(String serverId, String roleId, TDSGlobalPaymentCallback<Object> callback) {
        CORE.payWithWeb(serverId, roleId, callback);
    }

    public static void queryWithProductIds(List<String> productIds, TDSGlobalPaymentCallback<List<TDSGlobalSkuDetails>> callback) {
        CORE.queryWithProductIds(productIds, callback);
    }

    public static void share(int shareChannel, String title, String description, TDSGlobalShareCallback callback) {
        CORE.share(shareChannel, title, description, callback);
    }

    public static void share(int shareChannel, Bitmap bitmap, TDSGlobalShareCallback callback) {
        CORE.share(shareChannel, bitmap, callback);
    }

    public static void storeReview() {
        CORE.storeReview();
    }

    public static void setCurrentUserPushServiceEnable(boolean isEnable) {
        CORE.setCurrentUserPushServiceEnable(isEnable);
    }

    public static boolean isCurrentUserPushServiceEnable() {
        return CORE.isCurrentUserPushServiceEnable();
    }
}
