/*
 * Declares the abstract contract of the SDK core: initialization and language, login and user
 * state, payment, product query and purchase restore, the account-safety center, sharing, push
 * settings, reporting and tracking, store review, and Android 11 storage checks. The class is
 * package-private, so only classes in com.tds.xdg.core can extend it. Every member is abstract, so
 * it holds no state of its own and fixes no call order. Games reach the SDK through TDSGlobalSDK's
 * static methods, not through this type.
 */
package com.tds.xdg.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.Callback;
import com.tds.xdg.core.component.payment.repay.entities.TDSGlobalTransactionInfo;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.wallet.entities.TDSGlobalSkuDetails;
import com.tds.xdg.share.TDSGlobalShareCallback;

import java.util.List;
import java.util.Map;

abstract class AbstractTDS {
    public abstract boolean isInitialized();

    public abstract void setLanguage(int language);

    /**
     * Init reports only one boolean to sdkInitCallBack, so a caller learns success or failure but
     * no reason.
     */
    public abstract void init(Activity activity, TDSGlobalInitCallback sdkInitCallBack);

    public abstract void login(Callback<TDSGlobalUser> callback);

    /**
     * Unlike login, this takes the sign-in type as an int, the same kind of value
     * LoginEntriesHelper maps (3, 4 and 7).
     */
    public abstract void loginByType(int type, Callback<TDSGlobalUser> callback);

    public abstract void getUser(Callback<TDSGlobalUser> callback);

    public abstract void logout();

    public abstract void addUserStatusChangeCallback(TDSGlobalUserStatusChangeCallback callback);

    public abstract TDSGlobalUserStatusChangeCallback getUserStatusChangeCallback();

    /**
     * payWithChannel and payWithProduct take the same order, product, role, server and ext strings
     * and answer through the same Object-typed payment callback.
     */
    public abstract void payWithChannel(String orderId, String productId, String roleId, String serverId, String ext, TDSGlobalPaymentCallback<Object> callback);

    public abstract void payWithProduct(String orderId, String productId, String roleId, String serverId, String ext, TDSGlobalPaymentCallback<Object> callback);

    /**
     * Web pay takes only the server and role ids; no order or product id is passed.
     */
    public abstract void payWithWeb(String serverId, String roleId, TDSGlobalPaymentCallback<Object> callback);

    /**
     * Answers with a list of TDSGlobalSkuDetails for the given product ids.
     */
    public abstract void queryWithProductIds(List<String> productIds, TDSGlobalPaymentCallback<List<TDSGlobalSkuDetails>> callback);

    /**
     * Answers with TDSGlobalTransactionInfo objects, each wrapping a billing Purchase;
     * restorePurchase takes one of them back.
     */
    public abstract void queryRestoredPurchases(TDSGlobalPaymentCallback<List<TDSGlobalTransactionInfo>> callback);

    /**
     * Takes a restored transaction together with the same order, product, role, server and ext
     * arguments as the pay methods.
     */
    public abstract void restorePurchase(TDSGlobalTransactionInfo transactionInfo, String orderId, String productId, String roleId, String serverId, String ext, TDSGlobalPaymentCallback<Object> callback);

    public abstract void openAccountSafeCenter();

    public abstract void share(int shareChannel, String deepLink, TDSGlobalShareCallback callback);

    /**
     * The four share overloads differ only in content: a deep link, a title with description, a
     * bitmap or a Uri; each takes the channel int first.
     */
    public abstract void share(int shareChannel, String title, String description, TDSGlobalShareCallback callback);

    public abstract void share(int shareChannel, Bitmap bitmap, TDSGlobalShareCallback callback);

    public abstract void share(int shareChannel, Uri uri, TDSGlobalShareCallback callback);

    public abstract void setCurrentUserPushServiceEnable(boolean isEnable);

    public abstract boolean isCurrentUserPushServiceEnable();

    /**
     * TDSGlobalSDK's report always passes an empty string as extraInfo.
     */
    public abstract void report(String serverId, String roleId, String roleName, String extraInfo);

    public abstract void trackUser(String userId);

    public abstract void trackRole(String roleId, String roleName, String serverId, int level);

    public abstract void trackEvent(String eventName);

    public abstract void trackEvent(String eventName, Map<String, Object> eventValues);

    public abstract void trackAchievement();

    public abstract void eventCompletedTutorial();

    public abstract void eventCreateRole();

    public abstract void storeReview();

    /**
     * These three members deal with all-files storage access on Android 11; the permission request
     * takes an activity and a requestCode.
     */
    public abstract boolean isBuildVersionAboveAndroid11();

    public abstract boolean isExternalStorageManager();

    public abstract void requestExternalStorageManagerPermission(Activity activity, int requestCode);
}
