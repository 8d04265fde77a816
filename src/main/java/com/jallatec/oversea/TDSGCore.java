/*
 * Wraps TDSGlobalSDK calls and sends each asynchronous result back as a UnitySendMessage to the
 * "TDSG" object. The only state is the static userInfo string: a successful SignIn fills it with
 * "accessToken|macKey", ClearUser empties it on init failure and at sign-out, and GetUser reads
 * it. SignOut clears the string, logs out and starts a new SignIn, in that order. Payment, product
 * and share results are sent as short strings that the receiving side has to parse.
 */
package com.jallatec.oversea;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tds.xdg.account.bean.TDSAccessToken;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.Callback;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.core.TDSGlobalInitCallback;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.core.TDSGlobalUserStatusChangeCallback;
import com.tds.xdg.core.tracker.TrackerManager;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;
import com.tds.xdg.pay.wallet.entities.TDSGlobalSkuDetails;
import com.tds.xdg.share.TDSGlobalShareCallback;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class TDSGCore {
    /**
     * Null until the first sign-in or clear; GetUser turns null into "", so callers never receive
     * null.
     */
    static String userInfo;

    /**
     * setLanguage runs only after a successful init, so lang takes effect once the SDK is ready;
     * on failure the stored user string is emptied before "failed" is sent.
     */
    public void InitSDK(Activity activity, int lang) {
        TDSGlobalSDK.init(activity, new TDSGlobalInitCallback() {
            @Override
            public void initCallback(boolean isSuccess) {
                if (isSuccess) {
                    TDSGlobalSDK.setLanguage(lang);
                    UnityPlayer.UnitySendMessage("TDSG", "TDSGInitResult", "success");
                } else {
                    ClearUser();
                    UnityPlayer.UnitySendMessage("TDSG", "TDSGInitResult", "failed");
                }
            }
        });
    }

    public void SetLang(int lang) {
        TDSGlobalSDK.setLanguage(lang);
    }

    /**
     * An error sends only its message to TDSGDidPassport, while success sends "token|macKey" to
     * the same method, so the receiver has to tell the two apart by content. Each successful
     * sign-in adds another status listener.
     */
    public void SignIn() {
        TDSGlobalSDK.login(new Callback<TDSGlobalUser>() {
            @Override
            public void onCallback(TDSGlobalUser globalUser, TDSGlobalError error) {
                if (error != null) {
                    Log.d("tdsg", "tdsg login failed");
                    UnityPlayer.UnitySendMessage("TDSG", "TDSGDidPassport", error.getMessage());
                } else {
                    Log.d("tdsg", "tdsg login success");
                    TDSAccessToken accessToken = globalUser.getAccessToken();
                    // For access token abc and mac key xyz this stores and sends "abc|xyz".
                    userInfo = String.format("%s|%s", accessToken.getAccessToken(), accessToken.getMacKey());
                    UnityPlayer.UnitySendMessage("TDSG", "TDSGDidPassport", userInfo);
                    TDSGlobalSDK.addUserStatusChangeCallback(new TDSGlobalUserStatusChangeCallback() {
                        @Override
                        public void userStatusChange(int code, String message) {
                            Log.d("tdsg", "bind :" + code);
                            // "-1" covers any unlisted code; 65537 gives "1", 65538 gives "2" and
                            // 36865 gives "3", which differs from the mapping in
                            // TDSG_UpdateUserStatus.
                            String status = "-1";
                            if (code == 65537) {
                                status = "1";
                            } else if (code == 65538) {
                                status = "2";
                            } else if (code == 36865) {
                                status = "3";
                            }
                            Log.d("tdsg", "TDSGPassportUpdated :" + status);
                            UnityPlayer.UnitySendMessage("TDSG", "TDSGPassportUpdated", status);
                        }
                    });
                }
            }
        });
    }

    /**
     * Clearing first makes GetUser return "" at once, and SignIn runs straight after logout, so
     * every sign-out leads into a new login request.
     */
    public void SignOut(Activity activity) {
        ClearUser();
        TDSGlobalSDK.logout();
        SignIn();
    }

    public void ClearUser() {
        userInfo = "";
    }

    public String GetUser() {
        if (userInfo == null) {
            return "";
        } else {
            return userInfo;
        }
    }

    public void UserCenter() {
        TDSGlobalSDK.openUserCenter();
    }

    public void ReportBug(String category, String title, String information) {
        TDSGlobalSDK.report(category, title, information);
    }

    public void TrackEvent(String event) {
        TrackerManager.getInstance().trackEvent(event);
    }

    public void TrackUser(String account, String name, String server, int level) {
        Log.d("tdsg", "track User " + account + " name :" + name + " server :" + server + " level" + level);
        TrackerManager.getInstance().trackUser(account, name, server, level);
    }

    /**
     * Calls the one-argument trackUser overload with only the name, while TrackUser passes server
     * and level as well.
     */
    public void TrackAccount(String name) {
        Log.d("tdsg", "track account " + name);
        TrackerManager.getInstance().trackUser(name);
    }

    public void TrackAchievement() {
        Log.d("tdsg", "track Achievement");
        TrackerManager.getInstance().trackAchievement();
    }

    public void TrackTutorial() {
        Log.d("tdsg", "track tutorial");
        TrackerManager.getInstance().eventCompletedTutorial();
    }

    public void TrackCreateRole() {
        Log.d("tdsg", "track create role");
        TrackerManager.getInstance().eventCreateRole();
    }

    /**
     * Always shares on the FACEBOOK channel; the result strings match the image share: "1", "0",
     * or the SDK's debug message.
     */
    public void ShareURL(String target, String content) {
        TDSGlobalSDK.share(TDSGActivity.ShareFlavors.FACEBOOK, target, content, new TDSGlobalShareCallback() {
            @Override
            public void shareSuccess() {
                UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", "1");
            }

            @Override
            public void shareCancel() {
                UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", "0");
            }

            @Override
            public void shareFailed(String debugMessage) {
                UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", debugMessage);
            }
        });
    }

    /**
     * Decodes on the calling thread and always shares to FACEBOOK; every callback recycles the
     * bitmap before reporting.
     */
    public void ShareImage(String filepath) {
        final Bitmap bitmap = BitmapFactory.decodeFile(filepath);
        TDSGlobalSDK.share(TDSGActivity.ShareFlavors.FACEBOOK, bitmap, new TDSGlobalShareCallback() {
            @Override
            public void shareSuccess() {
                ImageGC(bitmap);
                UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", "1");
            }

            @Override
            public void shareCancel() {
                ImageGC(bitmap);
                UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", "0");
            }

            @Override
            public void shareFailed(String debugMessage) {
                ImageGC(bitmap);
                UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", debugMessage);
            }
        });
    }

    /**
     * Same guard as the activity's copy: skips null and already recycled bitmaps.
     */
    private void ImageGC(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Any result code other than 0 is reported as TDSGPayCancel, so failures and user cancels
     * reach the receiver in the same form.
     */
    public void WebPay(String productID, String productName) {
        TDSGlobalSDK.payWithWeb(productID, productName, new TDSGlobalPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult TDSGlobalPaymentResult, Object o) {
                if (TDSGlobalPaymentResult.code == 0) {
                    UnityPlayer.UnitySendMessage("TDSG", "TDSGPaySuccess", "");
                } else {
                    UnityPlayer.UnitySendMessage("TDSG", "TDSGPayCancel", "");
                }
            }
        });
    }

    /**
     * Handles results the same way as WebPay, but goes through payWithChannel with price, currency
     * and extra passed along unchanged.
     */
    public void GooglePay(String productID, String productName, String productPrice, String currency, String extra) {
        TDSGlobalSDK.payWithChannel(productID, productName, productPrice, currency, extra, new TDSGlobalPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult TDSGlobalPaymentResult, Object o) {
                if (TDSGlobalPaymentResult.code == 0) {
                    UnityPlayer.UnitySendMessage("TDSG", "TDSGPaySuccess", "");
                } else {
                    UnityPlayer.UnitySendMessage("TDSG", "TDSGPayCancel", "");
                }
            }
        });
    }

    /**
     * Nothing is sent on a nonzero code, so the receiver gets no reply for a failed query.
     */
    public void QueryProducts(List<String> productsList) {
        Log.d("TDSG", "QueryProducts Start");
        TDSGlobalSDK.queryWithProductIds(productsList, new TDSGlobalPaymentCallback<List<TDSGlobalSkuDetails>>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult result, List<TDSGlobalSkuDetails> skuDetailsList) {
                Log.d("TDSG", "debugMessage " + result.debugMessage);
                if (result.code == 0) {
                    String products = "";
                    int index = 0;
                    for (TDSGlobalSkuDetails globalSkuDetails : skuDetailsList) {
                        // Each item adds "|id|price", with "#" between items: SKUs a at 1.99 and b
                        // at 2.99 give "|a|1.99#|b|2.99", and an empty list sends "".
                        products = String.format("%s|%s", products, String.format("%s|%s", globalSkuDetails.productId, globalSkuDetails.price));
                        index++;
                        // index counts the items already added, so no separator follows the last
                        // one.
                        if (index < skuDetailsList.size()) {
                            products = String.format("%s#", products);
                        }
                    }
                    Log.d("TDSG", "Query Products Result " + products);
                    UnityPlayer.UnitySendMessage("TDSG", "TDSGProductResult", products);
                } else {
                    Log.e("TDSG", "Query Products Result Failed");
                }
            }
        });
    }


    public void StoreReview() {
        TDSGlobalSDK.storeReview();
    }

    public void SetCurrentUserPushServiceEnable(boolean enable){
        TDSGlobalSDK.setCurrentUserPushServiceEnable(enable);
    }

    /**
     * Reads the value straight from the SDK on each call; nothing is cached here.
     */
    public boolean GetIsCurrentUserPushServiceEnable(){
        return TDSGlobalSDK.isCurrentUserPushServiceEnable();
    }
}
