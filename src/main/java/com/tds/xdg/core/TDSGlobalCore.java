/*
 * Runs the SDK's game-facing facade over the account, authorization, share, payment and tracker
 * components. init parses TDSGlobal_info.json from assets, waits for the Google ads id lookup,
 * then fetches the remote TDSConfig; only a successful fetch builds componentConfig, starts the
 * components and sets initialized. Login, payment, share, report and tracking calls then route to
 * those singletons and show dialogs and toasts on the activity held in mWeakRefActivity. Token
 * logins refresh user info, send code 412 to the repay list dialog and pass through a privacy
 * check before success. Purchase status travels from the payment component through
 * tdsPurchaseUpdatePublishSubject to loading toasts, and internal order updates continue on
 * updateRepaySubject to the repay dialog.
 */
package com.tds.xdg.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taptap.reactor.Observable;
import com.taptap.reactor.functions.Func1;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.reactor.subjects.PublishSubject;
import com.taptap.skynet.Skynet;
import com.tds.TDSRegionType;
import com.tds.TdsConfig;
import com.tds.TdsInitializer;
import com.tds.common.tracker.TdsTrackerConfig;
import com.tds.common.tracker.TdsTrackerManager;
import com.tds.common.utils.SP;
import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.account.bean.TDSAccessToken;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.Callback;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.async.AbstractSubscriber;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.entity.TDSConfig;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.DeviceUtils;
import com.tds.xdg.architecture.utils.FileUtils;
import com.tds.xdg.architecture.utils.GUIDHelper;
import com.tds.xdg.architecture.utils.Lang;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;
import com.tds.xdg.core.component.account.presenter.AccountSignInPresenterImpl;
import com.tds.xdg.core.component.account.utils.LoginEntriesHelper;
import com.tds.xdg.core.component.account.view.AccountSafeFragment;
import com.tds.xdg.core.component.account.view.AccountSignInFragment;
import com.tds.xdg.core.component.payment.repay.RepayProductListDialogFragment;
import com.tds.xdg.core.component.payment.repay.entities.TDSGlobalTransactionInfo;
import com.tds.xdg.core.component.payment.repay.view.PromotionExchangeDialog;
import com.tds.xdg.core.component.payment.web.WebPayDialogFragment;
import com.tds.xdg.core.entities.TDSGlobalInfo;
import com.tds.xdg.core.firebase.FirebaseConfig;
import com.tds.xdg.core.net.CheckNetworkManager;
import com.tds.xdg.core.net.HostManager;
import com.tds.xdg.core.net.rest.ApiHelper;
import com.tds.xdg.core.privacy.PrivacyDialogFragment;
import com.tds.xdg.core.service.TDSGlobalCoreService;
import com.tds.xdg.core.tracker.TrackerManager;
import com.tds.xdg.core.utils.GoogleAdsIdUtils;
import com.tds.xdg.core.utils.HttpUtils;
import com.tds.xdg.core.utils.NetworkStatusHelper;
import com.tds.xdg.core.utils.PrivacyUtils;
import com.tds.xdg.core.widget.AbstractAlertDialog;
import com.tds.xdg.core.widget.ReportDialogFragment;
import com.tds.xdg.core.widget.TDSToastManager;
import com.tds.xdg.core.widget.WebViewDialogFragment;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.TDSGlobalPaymentComponent;
import com.tds.xdg.pay.constants.Constants;
import com.tds.xdg.pay.entities.XDGPurchaseEventParametersBean;
import com.tds.xdg.pay.models.TDSInternalOrderUpdateAction;
import com.tds.xdg.pay.models.TDSOrderUpdateAction;
import com.tds.xdg.pay.models.TDSPurchasePrepareAction;
import com.tds.xdg.pay.models.TDSPurchaseUpdateAction;
import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;
import com.tds.xdg.pay.wallet.entities.OrderInfo;
import com.tds.xdg.pay.wallet.entities.TDSGlobalSkuDetails;
import com.tds.xdg.share.TDSGlobalShareCallback;
import com.tds.xdg.share.TDSGlobalShareComponent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the state every flow shares: the first application, the current activity, the asset info
 * parsed on each init and the ComponentConfig built after a successful fetch.
 */
class TDSGlobalCore extends AbstractTDS {
    /**
     * Null until a remote config fetch succeeds; report, the privacy check, onLoginSuccess and
     * showRepayProductListDialog all read config() from it, so they depend on a completed
     * successful init.
     */
    private ComponentConfig componentConfig;
    /**
     * Set only on the first init and used as the marker that one-time setup already ran;
     * setLanguage and initTrackerManager read it.
     */
    private Application app;
    /**
     * Weak so the core does not keep a finished activity alive; get() can return null once it is
     * collected, and only storeReview, showPurchaseResult and the direct branch of loginByType
     * test for that before use.
     */
    private WeakReference<Activity> mWeakRefActivity;
    /**
     * Replaced on every init call, so clientId, baseUrl, channel, web pay URL and the Twitter and
     * LINE keys always come from the latest parse.
     */
    private TDSGlobalInfo tdsGlobalInfo;

    /**
     * Only one listener is kept; a second add replaces the first, and getUserStatusChangeCallback
     * supplies a logging fallback while it is null.
     */
    private TDSGlobalUserStatusChangeCallback mUserStatusCallback;
    /**
     * Handed to the payment component in initOtherComponent; that component emits order and
     * prepare actions here, which listenToTDSPurchaseUpdate turns into loading toasts.
     */
    private final PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject = PublishSubject.create();
    /**
     * Carries the orderInfo of each internal order update to whichever repay list dialog has bound
     * it.
     */
    private final PublishSubject<OrderInfo> updateRepaySubject = PublishSubject.create();
    /**
     * Volatile so the write made in the init callback is visible to reads from any thread; set
     * false on a failed fetch and true only after every component has started.
     */
    private volatile boolean initialized = false;

    /**
     * Protected, so instances come only from this package or from subclasses.
     */
    protected TDSGlobalCore() {
    }

    @Override
    public boolean isInitialized() {
        return this.initialized;
    }

    @Override
    public void setLanguage(int language) {
        // Passes this.app, which stays null until the first init has run, so language changes are
        // meant to follow init.
        Res.INSTANCE.init(this.app, language);
        TDSXDGAuthorizationComponent.INSTANCE.setLanguage(language);
    }

    /**
     * Called from the first init only, so the subject has one subscriber however often init runs.
     * PublishSubject does not replay, so actions emitted before this subscription are not seen.
     * Handlers run on the main thread because they touch the toast UI.
     */
    private void listenToTDSPurchaseUpdate() {
        tdsPurchaseUpdatePublishSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(
                tdsPurchaseUpdateAction -> {
                    // Order updates show loading while the status is PROCESSING and dismiss it on
                    // any other status.
                    if (tdsPurchaseUpdateAction instanceof TDSOrderUpdateAction) {
                        if (((TDSOrderUpdateAction) tdsPurchaseUpdateAction).orderStatus == Constants.OrderStatus.PROCESSING) {
                            // The activity is read when the action arrives, so the toast attaches
                            // to whichever activity the latest init recorded.
                            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                        } else {
                            TDSToastManager.instance().dismiss();
                        }
                    } else if (tdsPurchaseUpdateAction instanceof TDSPurchasePrepareAction) {
                        // Prepare actions likewise show loading at START and dismiss it at every
                        // later stage.
                        if (((TDSPurchasePrepareAction) tdsPurchaseUpdateAction).stage == Constants.PurchasePrepareStage.START) {
                            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                        } else {
                            TDSToastManager.instance().dismiss();
                        }
                    } else if (tdsPurchaseUpdateAction instanceof TDSInternalOrderUpdateAction) {
                        // Forwarded as is; with no repay dialog subscribed the PublishSubject
                        // drops it.
                        updateRepaySubject.onNext(((TDSInternalOrderUpdateAction) tdsPurchaseUpdateAction).orderInfo);
                    }
                }, throwable -> {
                });
    }

    /**
     * Runs on the main thread from init's success callback after componentConfig exists. Starts
     * TapSDK when the asset info has a tapSdkConfig, then the tracker, authorization, account,
     * share and payment components in that order, and registers the network log tracker last.
     */
    private void initOtherComponent(TDSConfig tdsConfig, ComponentConfig componentConfig, Activity activity) {
        try {
            // Guarded by try so a TapSDK start failure is only logged and the remaining components
            // still start.
            if (tdsGlobalInfo.tapSdkConfig != null) {
                TdsInitializer.init(new TdsConfig.Builder().appContext(componentConfig.context()).clientId(tdsGlobalInfo.tapSdkConfig.clientId).regionType(TDSRegionType.IO).build());
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }

        // An activity's application context is its Application, which the cast relies on.
        TrackerManager.getInstance().init(activity, tdsConfig, (Application) componentConfig.context().getApplicationContext(), tdsGlobalInfo);
        TDSXDGAuthorizationComponent.INSTANCE.init(componentConfig);
        TDSGlobalAccountComponent.INSTANCE.init(componentConfig);
        TDSGlobalShareComponent.INSTANCE.init(componentConfig);
        // The payment component receives the shared subject here so its purchase actions reach
        // listenToTDSPurchaseUpdate.
        TDSGlobalPaymentComponent.getInstance().init(componentConfig, tdsPurchaseUpdatePublishSubject);
        // Runs after every component, so a tracker failure cannot stop them from starting.
        initTrackerManager(activity);
    }


    /**
     * Registers the network log tracker with the client id and key from tapSdkConfig; tracker
     * type, endpoint, project, store and version values are fixed in this call.
     */
    private void initTrackerManager(Activity activity) {
        // This is the common tracker SP, separate from the architecture SP set up in init, and it
        // is initialised once before registration.
        if (!SP.inited()) {
            SP.initialize(activity);
        }
        try {
            // Any exception here, including one from a null tapSdkConfig, is caught and logged, so
            // init still reports success.
            TdsTrackerManager.registerTracker(new TdsTrackerConfig.Builder()
                    .withTrackerType(2)
                    .withAccessKeyId(tdsGlobalInfo.tapSdkConfig.clientId)
                    .withAccessKeySecret(tdsGlobalInfo.tapSdkConfig.clientSecret)
                    .withEndPoint("openlog.tap.io")
                    .withProjectName("tds")
                    .withLogStore("sdk-network")
                    .withSdkVersion(10303000)
                    .withSdkVersionName("1.3.3")
                    .build(app.getApplicationContext()));
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
    }


    /**
     * Records the activity, parses the assets, runs one-time setup on the first call, then
     * asynchronously resolves the ads id and fetches TDSConfig; the game callback hears true only
     * after all components start. A repeat call fetches and starts components again but keeps the
     * first application and language.
     */
    @Override
    public void init(Activity activity, TDSGlobalInitCallback sdkInitCallBack) {
        // Replaced only when a different activity is passed, so repeated init with the same
        // activity keeps the existing reference.
        if (mWeakRefActivity == null || mWeakRefActivity.get() != activity) {
            mWeakRefActivity = new WeakReference<>(activity);
        }
        // HostManager receives the application of every init call, unlike this.app, which keeps
        // the first.
        HostManager.app = activity.getApplication();

        Gson gson = new GsonBuilder().create();
        // Parsed before the one-time block so GUIDHelper and ApiHelper below use this call's
        // clientId and baseUrl.
        this.tdsGlobalInfo = gson.fromJson(FileUtils.getJsonFromAssetsFile(activity, "TDSGlobal_info.json"), TDSGlobalInfo.class);
        // Application, resources, the architecture SP and the purchase-update listener are set up
        // only on the first init. Later calls keep the original application and language.
        if (app == null) {
            this.app = activity.getApplication();
            Res.INSTANCE.init(activity, Lang.EN);
            if (!com.tds.xdg.architecture.utils.SP.inited()) {
                com.tds.xdg.architecture.utils.SP.initialize(activity);
            }
            listenToTDSPurchaseUpdate();
        }

        // Both are set up before the fetch below, which obtains its service from Skynet under the
        // host name tds.
        GUIDHelper.INSTANCE.init(activity.getApplicationContext(), tdsGlobalInfo.clientId);
        ApiHelper.initSkynet(activity.getApplicationContext(), tdsGlobalInfo.clientId, tdsGlobalInfo.baseUrl);
        // The ads id is not used by the fetch; chaining through flatMap only orders the config
        // request after the lookup. Work runs on a new thread and results arrive on the main
        // thread.
        GoogleAdsIdUtils.fetchGoogleAdsIdAsync(this.mWeakRefActivity.get()).flatMap(new Func1<String, Observable<TDSConfig>>() {
            @Override
            public Observable<TDSConfig> call(String adsId) {
                return Skynet.getService("tds", TDSGlobalCoreService.class).fetchTDSCoreConfig(tdsGlobalInfo.clientId);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new AbstractSubscriber<>(new CallbackStub<TDSConfig>() {
            @Override
            public void onStart() {
                super.onStart();
                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
            }

            @Override
            public void onCallback(TDSConfig targetTdsConfig, TDSGlobalError e) {
                TDSToastManager.instance().dismiss();
                // A null config or any error marks the SDK uninitialised, even after an earlier
                // successful init, and no component is started again.
                if (targetTdsConfig == null || e != null) {
                    initialized = false;
                    if (null != sdkInitCallBack) {
                        sdkInitCallBack.initCallback(false);
                    }
                    return;
                }

                // Built fresh on each successful init and shared by every component; context()
                // resolves the weak activity at each call instead of capturing a context now.
                componentConfig = new ComponentConfig() {
                    @Override
                    public Context context() {
                        return mWeakRefActivity.get().getApplicationContext();
                    }

                    @Override
                    public TDSConfig config() {
                        return targetTdsConfig;
                    }

                    @Override
                    public int lang() {
                        return 0;
                    }

                    @Override
                    public boolean enableTapDB() {
                        return false;
                    }

                    @Override
                    public String host() {
                        return "tds";
                    }

                    @Override
                    public void openClientReport(String extraInfo) {
                        // Opens the customer service page with empty server, role and name; report
                        // uses extraInfo as user_id only when no user is signed in.
                        report("", "", "", extraInfo);
                    }

                    @Override
                    public String twitterClientId() {
                        // The Twitter and LINE keys come from the assets file, not from the remote
                        // config.
                        return tdsGlobalInfo.twitterConfig.consumerKey;
                    }

                    @Override
                    public String twitterKeySecret() {
                        return tdsGlobalInfo.twitterConfig.consumerSecret;
                    }

                    @Override
                    public String lineChannelId() {
                        return tdsGlobalInfo.lineConfig.channelId;
                    }

                };
                // initialized turns true only after every component init returns, and the game
                // callback fires after that.
                initOtherComponent(targetTdsConfig, componentConfig, activity);
                initialized = true;
                if (null != sdkInitCallBack) {
                    sdkInitCallBack.initCallback(true);
                }
            }

        }));
    }


    /**
     * Turns a payment result into a toast. Code 0 shows success and tracks a purchase event; each
     * listed nonzero code swaps in a localized string, and any other code shows debugMessage as
     * is, so code -2 shows tds_pay_net_fail while code 7 shows its raw debugMessage. Nothing
     * happens once the activity is gone.
     */
    private void showPurchaseResult(TDSGlobalPaymentResult globalPaymentResult, Object extra) {
        if (ActivityUtils.isActivityNotAlive(mWeakRefActivity.get())) {
            return;
        }
        if (globalPaymentResult.code == 0) {
            TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), Res.getStringValue(mWeakRefActivity.get(), "tds_pay_success"));
            // Only results whose extra is an XDGPurchaseEventParametersBean are tracked; revenue
            // is passed on in its String form.
            if (extra instanceof XDGPurchaseEventParametersBean) {
                XDGPurchaseEventParametersBean xdgPurchaseEventParametersBean = (XDGPurchaseEventParametersBean) extra;
                TrackerManager.getInstance().trackPurchaseEvent(xdgPurchaseEventParametersBean.getOrderID(),
                        xdgPurchaseEventParametersBean.getProductID(),
                        String.valueOf(xdgPurchaseEventParametersBean.getRevenue()),
                        xdgPurchaseEventParametersBean.getCurrency(),
                        xdgPurchaseEventParametersBean.getQuantity());
            }
        } else {
            int code = globalPaymentResult.code;
            String msg = globalPaymentResult.debugMessage;
            if (code == 1) {
                msg = Res.getStringValue(mWeakRefActivity.get(), "tds_pay_cancel");
            } else if (code == -1) {
                msg = Res.getStringValue(mWeakRefActivity.get(), "tds_pay_fail");
            } else if (code == -2) {
                msg = Res.getStringValue(mWeakRefActivity.get(), "tds_pay_net_fail");
            } else if (code == 2) {
                msg = Res.getStringValue(mWeakRefActivity.get(), "tds_purchase_processing");
            } else if (code == -3) {
                msg = Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_safe_retry");
            } else if (code == -4) {
                msg = Res.getStringValue(mWeakRefActivity.get(), "tds_payment_fatal_error");
            }

            TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), msg);
        }
    }

    /**
     * Default login: with a stored token it refreshes user info and succeeds without a dialog when
     * the privacy check passes; otherwise it falls back to the sign-in dialog.
     */
    @Override
    public void login(Callback<TDSGlobalUser> tdsGlobalUserCallback) {
        // Before init completes the callback gets code 9999 at once and no UI is shown.
        if (!initialized) {
            tdsGlobalUserCallback.onCallback(null, new TDSGlobalError(9999, "not initialize"));
            return;
        }
        Observable<TDSGlobalUser> userInfoWhenAccessTokenValid = getUserInfoWhenAccessTokenValid();
        // 若本地有效token则直接获取用户信息
        if (null != userInfoWhenAccessTokenValid) {
            userInfoWhenAccessTokenValid.subscribe(tdsGlobalUser -> {
                // Any sign-in dialog left from a previous attempt is closed before the outcome is
                // decided.
                tryDismissLoginDialog();

                // false suppresses the failure toast because the sign-in dialog follows; a failed
                // check has already cleared both tokens.
                if (checkPrivacyStatusBeforeLoginSuccess(tdsGlobalUser, false)) {
                    onLoginSuccess(tdsGlobalUser, tdsGlobalUserCallback);
                } else {
                    showLoginDialog(tdsGlobalUserCallback);
                }
            }, throwable -> {
            // The network check runs on every error before the error is inspected.
            CheckNetworkManager.getInstance().checkNetwork();
                if (throwable instanceof TDSGlobalError) {
                    TDSGlobalError tdsGlobalError = (TDSGlobalError) throwable;
                    // 412 opens the repay list; true means the sign-in dialog comes back after
                    // repayment when no token is stored or the retry fails.
                    if (tdsGlobalError.getCode() == 412) {
                        showRepayProductListDialog(tdsGlobalUserCallback, true);
                    } else {
                        // Other errors show the server message when online and the network string
                        // when offline, then report status 36865 to the game, drop both tokens and
                        // show the sign-in dialog.
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                                NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get()) ? tdsGlobalError.getMessage() : Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                        getUserStatusChangeCallback().userStatusChange(36865, "");
                        TDSGlobalAccountComponent.INSTANCE.clearToken();
                        TDSXDGAuthorizationComponent.INSTANCE.clearToken();
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), tdsGlobalError.getMessage());
                        showLoginDialog(tdsGlobalUserCallback);
                    }
                }
            });
        } else {
            // 若本地无token，发起登录流程
            showLoginDialog(tdsGlobalUserCallback);
        }
    }

    /**
     * type 0 is a silent login that uses only the stored token and never opens the sign-in dialog;
     * any other type logs in directly through the presenter with the entry name LoginEntriesHelper
     * maps from the type.
     */
    @Override
    public void loginByType(int type, Callback<TDSGlobalUser> tdsGlobalUserCallback) {
        if (!initialized) {
            tdsGlobalUserCallback.onCallback(null, new TDSGlobalError(9999, "not initialize"));
            return;
        }
        if (type == 0) {
            Observable<TDSGlobalUser> userInfoWhenAccessTokenValid = getUserInfoWhenAccessTokenValid();
            if (null != userInfoWhenAccessTokenValid) {
                userInfoWhenAccessTokenValid.subscribe(tdsGlobalUser -> {
                    // true shows a login-failed toast when the privacy check fails; in that case
                    // the callback is not called.
                    if (checkPrivacyStatusBeforeLoginSuccess(tdsGlobalUser, true)) {
                        onLoginSuccess(tdsGlobalUser, tdsGlobalUserCallback);
                    }
                }, throwable -> {
                    CheckNetworkManager.getInstance().checkNetwork();
                    if (throwable instanceof TDSGlobalError) {
                        TDSGlobalError tdsGlobalError = (TDSGlobalError) throwable;
                        if (tdsGlobalError.getCode() == 412) {
                            // false means no sign-in dialog after repayment; if no token is stored
                            // by then the callback receives a default error.
                            showRepayProductListDialog(tdsGlobalUserCallback, false);
                        } else {
                            TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                                    NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get()) ? tdsGlobalError.getMessage() : Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                            // Same cleanup as login, but no dialog follows and the callback is not
                            // called.
                            getUserStatusChangeCallback().userStatusChange(36865, "");
                            TDSGlobalAccountComponent.INSTANCE.clearToken();
                            TDSXDGAuthorizationComponent.INSTANCE.clearToken();
                        }
                    }
                });
            } else {
                // With no stored token, silent login fails at once with code 9999.
                tdsGlobalUserCallback.onCallback(null, new TDSGlobalError(9999, "user token is empty"));
            }
        } else {
            // If the activity is gone nothing happens and the callback is never called.
            if (mWeakRefActivity.get() != null) {
                AccountSignInPresenterImpl presenter = new AccountSignInPresenterImpl(mWeakRefActivity.get());
                // Presenter state is reset before the callback is attached and the chosen entry
                // starts.
                presenter.resetLoginStatus();
                presenter.setLoginCallback(new CallbackStub<TDSGlobalUser>() {
                    @Override
                    public void onCallback(TDSGlobalUser tdsGlobalUser, TDSGlobalError tdsGlobalError) {
                        if (tdsGlobalError != null) {
                            if (tdsGlobalError.getCode() == 412) {
                                showRepayProductListDialog(tdsGlobalUserCallback, false);
                            } else if (tdsGlobalError.getCode() == 1028) {
                                TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));

                            } else {
                                TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                                        NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get()) ? tdsGlobalError.getMessage() : Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                            }
                            CheckNetworkManager.getInstance().checkNetwork();
                            return;
                        }
                        // Direct logins skip the token-path privacy check; onLoginSuccess still
                        // shows the privacy dialog when consent is needed.
                        onLoginSuccess(tdsGlobalUser, tdsGlobalUserCallback);
                    }
                });
                presenter.login(LoginEntriesHelper.getLoginEntryNameByType(type));
            }
        }
    }

    /**
     * The sign-in dialog offers the login entries from the remote config held by the account
     * component; its callback uses the same 412, 1028 and other-error handling as direct logins,
     * and after repayment the dialog comes back.
     */
    private void showLoginDialog(Callback<TDSGlobalUser> tdsGlobalUserCallback) {
        AccountSignInFragment accountSignInFragment = AccountSignInFragment.newInstance(new CallbackStub<TDSGlobalUser>() {
            @Override
            public void onCallback(TDSGlobalUser tdsGlobalUser, TDSGlobalError tdsGlobalError) {
                if (tdsGlobalError != null) {
                    if (tdsGlobalError.getCode() == 412) {
                        showRepayProductListDialog(tdsGlobalUserCallback, true);
                    } else if (tdsGlobalError.getCode() == 1028) {
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));

                    } else {
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                                NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get()) ? tdsGlobalError.getMessage() : Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                    }
                    CheckNetworkManager.getInstance().checkNetwork();
                    return;
                }
                onLoginSuccess(tdsGlobalUser, tdsGlobalUserCallback);
            }
        }, TDSGlobalAccountComponent.INSTANCE.getComponentConfig().config().loginEntryList.toArray(new String[]{}));
        // Shown under AccountSignInFragment.TAG, the tag tryDismissLoginDialog looks up.
        accountSignInFragment.show(mWeakRefActivity.get().getFragmentManager(), AccountSignInFragment.TAG);
    }

    /**
     * Returns null, not an empty Observable, when no token is stored, and callers branch on that
     * null. Only the token's presence is checked here; the user-info call itself settles validity,
     * on io with delivery on the main thread.
     */
    private Observable<TDSGlobalUser> getUserInfoWhenAccessTokenValid() {
        TDSAccessToken accessToken = TDSGlobalAccountComponent.INSTANCE.getAccessToken();
        if (accessToken == null) {
            return null;
        } else {
            return TDSGlobalAccountComponent.INSTANCE.getUserInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * True only for a non-null user whose privacy terms need no dialog for the current region and
     * URLs. On false both tokens are cleared so the next attempt starts without a stored login.
     */
    private boolean checkPrivacyStatusBeforeLoginSuccess(TDSGlobalUser tdsGlobalUser, boolean isShowToast) {
        // 校验隐私协议同意情况
        boolean checkResult = false;
        // A null user counts as a failed check.
        if (tdsGlobalUser != null) {
            String currentRegion = componentConfig.config().region;
            String termUrl = componentConfig.config().serviceTermsUrl;
            String serviceAgreementUrl = componentConfig.config().serviceAgreementUrl;
            String californiaPrivacyUrl = componentConfig.config().californiaPrivacyUrl;
            checkResult = !PrivacyUtils.needPopPrivacyDialog(tdsGlobalUser.getId(), currentRegion, termUrl, serviceAgreementUrl, californiaPrivacyUrl);
        }
        if (!checkResult) {
            TDSGlobalAccountComponent.INSTANCE.clearToken();
            TDSXDGAuthorizationComponent.INSTANCE.clearToken();
            if (isShowToast) {
                TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), Res.getStringValue(mWeakRefActivity.get(), "tds_login_failed"));
            }
            TDSLogger.e("the last login encountered an exception(may be application finished unexpectedly), please login again");
        }
        return checkResult;
    }

    /**
     * Closes any sign-in dialog and shows the repay list for the config region; the callback and
     * reopen flag wait in the completion hook.
     */
    private void showRepayProductListDialog(Callback<TDSGlobalUser> callback, boolean isShowLoginDialogWhenRepayComplete) {
        tryDismissLoginDialog();
        RepayProductListDialogFragment dialogFragment = RepayProductListDialogFragment.newInstance(componentConfig.config().region);
        dialogFragment.show(mWeakRefActivity.get().getFragmentManager(), RepayProductListDialogFragment.TAG);
        // Bound after show; updates emitted before this point are lost because the subject does
        // not replay.
        dialogFragment.bindUpdateRepaySubject(updateRepaySubject);
        // A row pays its refunded order as the game's pay does; the result shows as a toast, and
        // a claimed order reaches the list through updateRepaySubject.
        dialogFragment.setPayAction((orderId, productId) -> payWithProduct(orderId, productId, "", "", "",
                new TDSGlobalPaymentCallback<Object>() {
                    @Override
                    public void onPaymentCallback(TDSGlobalPaymentResult globalPaymentResult, Object extra) {
                        // Only logged here, for example as repay A1: 0; the user-facing toast
                        // comes from showPurchaseResult inside payWithProduct.
                        TDSLogger.i("repay " + orderId + ": " + globalPaymentResult.code);
                    }
                }));
        // On completion login resumes through continueLoginWhenRepayComplete with the same
        // callback and reopen flag.
        dialogFragment.setRepayCompleteCallback(() -> continueLoginWhenRepayComplete(callback, isShowLoginDialogWhenRepayComplete));
    }

    /**
     * Any failure, such as a collected activity or a fragment of another type under the tag, is
     * logged and ignored.
     */
    private void tryDismissLoginDialog() {
        try {
            AccountSignInFragment accountSignInFragment = (AccountSignInFragment) mWeakRefActivity.get().getFragmentManager().findFragmentByTag(AccountSignInFragment.TAG);
            if (accountSignInFragment != null && accountSignInFragment.isAdded()) {
                accountSignInFragment.dismissSignIn();
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
    }

    /**
     * Retries token login after repayment. Unlike login it goes straight to onLoginSuccess without
     * the privacy check, and a further 412 reopens the repay list with the same flag, so the cycle
     * repeats while the server keeps answering 412.
     */
    private void continueLoginWhenRepayComplete(Callback<TDSGlobalUser> callback, boolean isShowLoginDialogWhenRepayComplete) {
        if (!initialized) {
            callback.onCallback(null, new TDSGlobalError(9999, "not initialize"));
            return;
        }
        Observable<TDSGlobalUser> userInfoWhenAccessTokenValid = getUserInfoWhenAccessTokenValid();
        if (null != userInfoWhenAccessTokenValid) {
            userInfoWhenAccessTokenValid.subscribe(tdsGlobalUser -> {
                tryDismissLoginDialog();
                onLoginSuccess(tdsGlobalUser, callback);
            }, throwable -> {
            CheckNetworkManager.getInstance().checkNetwork();
                if (throwable instanceof TDSGlobalError) {
                    TDSGlobalError tdsGlobalError = (TDSGlobalError) throwable;
                    if (tdsGlobalError.getCode() == 412) {
                        showRepayProductListDialog(callback, isShowLoginDialogWhenRepayComplete);
                    } else {
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                                NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get()) ? tdsGlobalError.getMessage() : Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                        getUserStatusChangeCallback().userStatusChange(36865, "");
                        TDSGlobalAccountComponent.INSTANCE.clearToken();
                        TDSXDGAuthorizationComponent.INSTANCE.clearToken();
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), tdsGlobalError.getMessage());
                        if (isShowLoginDialogWhenRepayComplete) {
                            showLoginDialog(callback);
                        }
                    }
                }
            });
        } else if (isShowLoginDialogWhenRepayComplete) {
            showLoginDialog(callback);
        } else {
            // With no token and no dialog wanted, the callback receives a default TDSGlobalError.
            callback.onCallback(null, new TDSGlobalError());
        }
    }

    /**
     * When consent is needed the game callback waits for the user to agree and then receives the
     * account component's current user, not the object passed in; otherwise the passed user is
     * delivered at once with a success toast.
     */
    private void onLoginSuccess(TDSGlobalUser tdsGlobalUser, Callback<TDSGlobalUser> tdsGlobalUserCallback) {
        CheckNetworkManager.getInstance().checkNetwork();
        String currentRegion = componentConfig.config().region;
        String termUrl = componentConfig.config().serviceTermsUrl;
        String serviceAgreementUrl = componentConfig.config().serviceAgreementUrl;
        String californiaPrivacyUrl = componentConfig.config().californiaPrivacyUrl;
        if (PrivacyUtils.needPopPrivacyDialog(tdsGlobalUser.getId(), currentRegion, termUrl, serviceAgreementUrl, californiaPrivacyUrl)) {
            PrivacyDialogFragment privacyDialogFragment = PrivacyDialogFragment.newInstance(currentRegion, termUrl, serviceAgreementUrl, californiaPrivacyUrl);
            privacyDialogFragment.show(mWeakRefActivity.get().getFragmentManager(), PrivacyDialogFragment.TAG);
            privacyDialogFragment.setAgreePrivacyClaimCallback(() -> {
                // Consent is stored for the same user, region and URLs that triggered the dialog,
                // before the callback fires.
                PrivacyUtils.claimPrivacy(tdsGlobalUser.getId(), currentRegion, termUrl, serviceAgreementUrl, californiaPrivacyUrl);
                TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), Res.getStringValue(mWeakRefActivity.get(), "tds_login_success"));
                tdsGlobalUserCallback.onCallback(TDSGlobalAccountComponent.INSTANCE.getTDSUser(), null);
                privacyDialogFragment.dismiss();
            });
        } else {
            // Only this branch checks the callback for null; a null callback gets neither toast
            // nor call.
            if (tdsGlobalUserCallback != null) {
                TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), Res.getStringValue(mWeakRefActivity.get(), "tds_login_success"));
                tdsGlobalUserCallback.onCallback(tdsGlobalUser, null);
            }
        }
    }

    /**
     * Fetches user info without checking initialized or the token, and forwards user and error
     * unchanged on the main thread.
     */
    @Override
    public void getUser(Callback<TDSGlobalUser> tdsGlobalUserCallback) {
        TDSGlobalAccountComponent.INSTANCE.getUserInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new AbstractSubscriber<>(new Callback<TDSGlobalUser>() {
            @Override
            public void onCallback(TDSGlobalUser tdsGlobalUser, TDSGlobalError tdsGlobalError) {
                tdsGlobalUserCallback.onCallback(tdsGlobalUser, tdsGlobalError);
            }

        }));
    }

    @Override
    public void logout() {

        // Tokens are cleared before the toast and before the game hears status 36865, the same
        // code the login error paths send.
        TDSGlobalAccountComponent.INSTANCE.clearToken();
        TDSXDGAuthorizationComponent.INSTANCE.clearToken();
        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), Res.getStringValue(mWeakRefActivity.get(), "tds_logout"));
        getUserStatusChangeCallback().userStatusChange(36865, "");
    }

    @Override
    public void addUserStatusChangeCallback(TDSGlobalUserStatusChangeCallback callback) {
        this.mUserStatusCallback = callback;
    }

    @Override
    public TDSGlobalUserStatusChangeCallback getUserStatusChangeCallback() {
        // Never returns null, so callers can call userStatusChange directly.
        return mUserStatusCallback != null ? mUserStatusCallback : (code, message) -> TDSLogger.i("code:" + code);
    }

    @Override
    public void payWithChannel(String orderId, String productId, String roleId, String serverId, String ext, TDSGlobalPaymentCallback<Object> callback) {
        if (initialized && tdsGlobalInfo != null) {
            if (tdsGlobalInfo.channel.equals("Google Play")) {
                payWithProduct(orderId, productId, roleId, serverId, ext, callback);
            } else {
                payWithWeb(serverId, roleId, callback);
            }
        }else {
            // Before init, or without asset info, the callback gets code -1 at once.
            callback.onPaymentCallback(new TDSGlobalPaymentResult(-1, "sdk未初始化"), null);
        }

    }

    @Override
    public void openAccountSafeCenter() {
        // No initialized check is made; it needs a live activity for the fragment manager.
        AccountSafeFragment accountSafeFragment = AccountSafeFragment.newInstance();
        accountSafeFragment.show(mWeakRefActivity.get().getFragmentManager(), AccountSafeFragment.TAG);
    }

    @Override
    public void share(int shareChannel, String deepLink, TDSGlobalShareCallback tdsGlobalShareCallback) {
        TDSGlobalShareComponent.INSTANCE.share(mWeakRefActivity.get()).addUri(deepLink).share(shareChannel,
                tdsGlobalShareCallback);
    }

    @Override
    public void share(int shareChannel, String title, String description, TDSGlobalShareCallback tdsGlobalShareCallback) {
        TDSGlobalShareComponent.INSTANCE.share(mWeakRefActivity.get())
                .addDescription(title, description)
                .share(shareChannel, tdsGlobalShareCallback);
    }

    @Override
    public void share(int shareChannel, Bitmap bitmap, TDSGlobalShareCallback tdsGlobalShareCallback) {
        TDSGlobalShareComponent.INSTANCE.share(mWeakRefActivity.get())
                .addBitmap(bitmap)
                .share(shareChannel, tdsGlobalShareCallback);
    }

    @Override
    public void share(int shareChannel, Uri uri, TDSGlobalShareCallback tdsGlobalShareCallback) {
        TDSGlobalShareComponent.INSTANCE.share(mWeakRefActivity.get())
                .setImageUri(uri)
                .share(shareChannel, tdsGlobalShareCallback);
    }

    /**
     * Asks the payment component for a promotion on productId first. A result opens a claim dialog
     * whose confirm submits that purchase as the order; any error from checkPromotion starts a
     * normal purchase instead. Both paths route the outcome through showPurchaseResult via the
     * inner callback.
     */
    @Override
    public void payWithProduct(String orderId, String productId, String roleId, String serverId, String ext, TDSGlobalPaymentCallback<Object> globalPaymentCallback) {
        // Dismissed first in both the result and the error branch.
        TDSToastManager.instance().showLoading(mWeakRefActivity.get(), Integer.MAX_VALUE);
        TDSGlobalPaymentComponent.getInstance().checkPromotion(productId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(purchaseDetails -> {
                    TDSToastManager.instance().dismiss();
                    try {
                        PromotionExchangeDialog.newInstance(Res.getStringValue(mWeakRefActivity.get(), "tds_promotion_exchange_title")
                                , Res.getStringValue(mWeakRefActivity.get(), "tds_promotion_exchange_desc")
                                , Res.getStringValue(mWeakRefActivity.get(), "tds_cancel_claim")
                                , Res.getStringValue(mWeakRefActivity.get(), "tds_button_confirm")
                                , Res.getStringValue(mWeakRefActivity.get(), "tds_button_confirm")
                                , new AbstractAlertDialog.AlertClickCallback() {
                                    @Override
                                    public void onLeftClick() {

                                    }

                                    @Override
                                    public void onRightClick() {
                                        // Differs from the normal-purchase OrderInfo only in the
                                        // last argument, true here and false in the error branch.
                                        OrderInfo orderInfo = new OrderInfo(0L, productId, roleId, serverId, ext, 0, 0, orderId, true);
                                        // Order info and inner callback are set on the game's
                                        // callback object before the order is submitted.
                                        globalPaymentCallback.fillOrderInfo(orderInfo);
                                        globalPaymentCallback.setInnerCallBack(new TDSGlobalPaymentCallback.InnerCallback<Object>() {
                                            @Override
                                            public void onPaymentCallback(TDSGlobalPaymentResult globalPaymentResult, Object extra) {
                                                showPurchaseResult(globalPaymentResult, extra);
                                            }
                                        });
                                        TDSGlobalPaymentComponent.getInstance().submitOrder(purchaseDetails, globalPaymentCallback, false);
                                    }
                                }).show(mWeakRefActivity.get().getFragmentManager(), PromotionExchangeDialog.TAG);
                    } catch (Exception e) {
                        TDSToastManager.instance().dismiss();
                        TDSLogger.e(e.getMessage());
                    }
                }, throwable -> {
                    TDSToastManager.instance().dismiss();
                    OrderInfo orderInfo = new OrderInfo(0L, productId, roleId, serverId, ext, 0, 0, orderId, false);
                    globalPaymentCallback.fillOrderInfo(orderInfo);
                    globalPaymentCallback.setInnerCallBack(new TDSGlobalPaymentCallback.InnerCallback<Object>() {
                        @Override
                        public void onPaymentCallback(TDSGlobalPaymentResult globalPaymentResult, Object extra) {
                            showPurchaseResult(globalPaymentResult, extra);
                        }
                    });
                    TDSGlobalPaymentComponent.getInstance()
                            .payWithProduct(mWeakRefActivity.get(), productId, globalPaymentCallback);
                });
    }

    @Override
    public void queryWithProductIds(List<String> productIds, TDSGlobalPaymentCallback<List<TDSGlobalSkuDetails>> resultCallback) {
        // SKU details are queried on a new thread; success delivers code 0 with the list and
        // failure code -1 with null, both on the main thread.
        TDSGlobalPaymentComponent.getInstance()
                .queryWithProducts(productIds).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(skuDetails ->
                        resultCallback.onPaymentCallback(
                                new TDSGlobalPaymentResult(
                                        0, "获取商品列表成功"), skuDetails),
                throwable -> {
                    TDSLogger.i("error:" + throwable.toString());
                    resultCallback.onPaymentCallback(new TDSGlobalPaymentResult(-1,
                            "获取商品列表成功"), null);
                });
    }

    @Override
    public void queryRestoredPurchases(TDSGlobalPaymentCallback<List<TDSGlobalTransactionInfo>> globalPaymentCallback) {
        TDSGlobalPaymentComponent.getInstance().queryAllPurchase()
                .map(purchaseDetailsList -> {
                    List<TDSGlobalTransactionInfo> globalTransactionInfos = new ArrayList<>();
                    if (purchaseDetailsList != null) {
                        for (int i = 0; i < purchaseDetailsList.size(); i++) {
                            TDSGlobalTransactionInfo tdsGlobalTransactionInfo = new TDSGlobalTransactionInfo.Builder(purchaseDetailsList.get(i)).build();
                            globalTransactionInfos.add(tdsGlobalTransactionInfo);
                        }
                    }
                    return globalTransactionInfos;
                })
                .subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(transactionInfos ->
                                globalPaymentCallback.onPaymentCallback(
                                        new TDSGlobalPaymentResult(
                                                0, "获取购买列表成功"), transactionInfos),
                        throwable -> globalPaymentCallback.onPaymentCallback(
                                new TDSGlobalPaymentResult(
                                        -1, "获取商品列表成功"), null));
    }

    @Override
    public void restorePurchase(TDSGlobalTransactionInfo tdsGlobalTransactionInfo, String orderId, String productId, String roleId, String serverId, String ext, TDSGlobalPaymentCallback<Object> globalPaymentCallback) {
        // Uses 1 in the seventh argument where payWithProduct passes 0, and resubmits the original
        // purchase held in the transaction info. No inner callback is set, so no toast is shown
        // and the game callback alone reports the result.
        OrderInfo orderInfo = new OrderInfo(0L, productId, roleId, serverId, ext, 0, 1, orderId, false);
        globalPaymentCallback.fillOrderInfo(orderInfo);
        TDSGlobalPaymentComponent.getInstance().submitOrder(tdsGlobalTransactionInfo.getOriginPurchaseDetails(), globalPaymentCallback, false);
    }

    @Override
    public void setCurrentUserPushServiceEnable(boolean isEnable) {
        // Without a signed-in user, or if reading the user throws, the id stays empty and nothing
        // is changed.
        String currentUserId = "";
        try {
            TDSGlobalUser tdsUser = TDSGlobalAccountComponent.INSTANCE.getTDSUser();
            if (tdsUser != null) {
                currentUserId = String.valueOf(tdsUser.getId());
            }
        } catch (Exception exception) {
            TDSLogger.e(exception.getMessage());
            exception.printStackTrace();
        }
        if (!TextUtils.isEmpty(currentUserId)) {
            // The flag is passed to FirebaseConfig keyed by the user id.
            FirebaseConfig.getInstance().enableFirebaseMessage(currentUserId, isEnable);
        }
        
    }

    @Override
    public boolean isCurrentUserPushServiceEnable() {
        String currentUserId = "";
        try {
            TDSGlobalUser tdsUser = TDSGlobalAccountComponent.INSTANCE.getTDSUser();
            if (tdsUser != null) {
                currentUserId = String.valueOf(tdsUser.getId());
            }
        } catch (Exception exception) {
            TDSLogger.e(exception.getMessage());
            exception.printStackTrace();
        }
        // Empty id short-circuits to false, so FirebaseConfig is not asked without a user.
        return !TextUtils.isEmpty(currentUserId) && FirebaseConfig.getInstance().isFirebaseMessageEnabled(currentUserId);

    }

    /**
     * Builds the customer service page URL: gathers candidate parameters, keeps only names already
     * present in the remote reportUrl's query, and rebuilds the URL with those values. A reportUrl
     * whose query names only client_id and region yields a page with just those two, filled from
     * this call.
     */
    @Override
    public void report(String serverId, String roleId, String roleName, String extraInfo) {
        Uri reportUrl = Uri.parse(componentConfig.config().reportUrl);
        Set<String> queryParameterNames = reportUrl.getQueryParameterNames();
        Map<String, String> paramsMap = new HashMap<>();
        if (!TextUtils.isEmpty(tdsGlobalInfo.clientId)) {
            paramsMap.put("client_id", tdsGlobalInfo.clientId);
        }
        if (!TextUtils.isEmpty(serverId)) {
            paramsMap.put("server_id", serverId);
        }
        if (!TextUtils.isEmpty(roleId)) {
            paramsMap.put("role_id", roleId);
        }
        if (!TextUtils.isEmpty(roleName)) {
            paramsMap.put("role_name", roleName);
        }
        if (!TextUtils.isEmpty(componentConfig.config().region)) {
            paramsMap.put("region", componentConfig.config().region);
        }
        if (TDSGlobalAccountComponent.INSTANCE.getAccessToken() != null) {
            // Read again under the null check, so a token cleared in between is not sent.
            TDSAccessToken accessToken = TDSGlobalAccountComponent.INSTANCE.getAccessToken();
            if (accessToken != null) {
                paramsMap.put("access_token", accessToken.getAccessToken());
            }
        }
        // user_id falls back to extraInfo when no user is signed in, which is how openClientReport
        // passes its value.
        if (TDSGlobalAccountComponent.INSTANCE.getTDSUser() != null) {
            paramsMap.put("user_id", String.valueOf(TDSGlobalAccountComponent.INSTANCE.getTDSUser().getId()));
        } else {
            paramsMap.put("user_id", extraInfo);
        }
        paramsMap.put("sdk_ver", "v1.1.4");
        paramsMap.put("sdk_lang", Lang.langToSimpleLocal(Res.INSTANCE.getLang()));
        paramsMap.put("app_ver", "");
        paramsMap.put("app_ver_code", "");
        paramsMap.put("res", DeviceUtils.getScreenResolution(mWeakRefActivity.get()));
        paramsMap.put("cpu", DeviceUtils.getCpuInfo());
        paramsMap.put("mem", DeviceUtils.getTotalRAM());
        paramsMap.put("pt", "Android");
        paramsMap.put("os", DeviceUtils.getOSVersion());
        paramsMap.put("brand", DeviceUtils.getDeviceName());
        paramsMap.put("mod", Build.MODEL);
        // The remote gameName wins; the asset name is used when it is empty.
        paramsMap.put("game_name", !TextUtils.isEmpty(componentConfig.config().gameName) ? componentConfig.config().gameName : tdsGlobalInfo.gameName);
        // retainAll on keySet removes entries from paramsMap itself, so names absent from the
        // template never reach the page.
        paramsMap.keySet().retainAll(queryParameterNames);

        // The template's own query values are dropped here; HttpUtils.buildUri adds the kept
        // parameters to this bare URL.
        Uri uri = new Uri.Builder().scheme(reportUrl.getScheme())
                .encodedAuthority(reportUrl.getEncodedAuthority())
                .path(reportUrl.getPath())
                .build();
        Uri newReportUri = HttpUtils.buildUri(uri, paramsMap);
        // the access token is kept out of the logs
        Map<String, String> loggedParamsMap = new HashMap<>(paramsMap);
        loggedParamsMap.remove("access_token");
        TDSLogger.i("reportUrl:" + uri.toString());
        TDSLogger.i("paramsMap:" + loggedParamsMap.toString());
        ReportDialogFragment reportDialogFragment = ReportDialogFragment.newInstance(Res.getStringValue(mWeakRefActivity.get(), "tds_custom_service"), newReportUri.toString());
        // Shown under WebViewDialogFragment's tag, not ReportDialogFragment's.
        reportDialogFragment.show(mWeakRefActivity.get().getFragmentManager(), WebViewDialogFragment.TAG);
    }

    @Override
    public void trackUser(String userId) {
        TrackerManager.getInstance().trackUser(userId);
    }

    @Override
    public void trackRole(String roleId, String roleName, String serverId, int level) {
        // Role data goes through the trackUser overload that takes role, name, server and level.
        TrackerManager.getInstance().trackUser(roleId, roleName, serverId, level);

    }

    @Override
    public void trackEvent(String eventName) {
        TrackerManager.getInstance().trackEvent(eventName);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> eventValues) {
        TrackerManager.getInstance().trackEvent(eventName,eventValues);
    }

    @Override
    public void trackAchievement() {
        TrackerManager.getInstance().trackAchievement();
    }

    @Override
    public void eventCompletedTutorial() {
        TrackerManager.getInstance().eventCompletedTutorial();
    }

    @Override
    public void eventCreateRole() {
        TrackerManager.getInstance().eventCreateRole();
    }

    /**
     * Empty server or role id throws before any UI. A missing or unparsable webPayUrl ends the
     * call silently, and globalPaymentCallback is not used on any path since the success hook is
     * empty.
     */
    @Override
    public void payWithWeb(String serverId, String roleId, TDSGlobalPaymentCallback<Object> globalPaymentCallback) {
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)) {
            throw new RuntimeException("payWithWeb params exception");
        }
        Uri webPayUrl = null;
        try {
            // Uri.parse throws on a null string; the catch logs it and leaves webPayUrl null for
            // the check below.
            webPayUrl = Uri.parse(tdsGlobalInfo.webPayUrl);
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
        if (webPayUrl == null) {
            return;
        }
        Map<String, String> paramsMap = new HashMap<>();
        // Only server and role ids go into the page query, added to whatever the configured URL
        // already has.
        paramsMap.put("server_id", serverId);
        paramsMap.put("role_id", roleId);
        Uri webPayPageUri = HttpUtils.buildUri(webPayUrl, paramsMap);

        WebPayDialogFragment webPayDialogFragment = WebPayDialogFragment
                .newInstance(Res.getStringValue(mWeakRefActivity.get(), "tds_payment_center"), webPayPageUri.toString());
        webPayDialogFragment.setWebPayCallback(new WebPayDialogFragment.WebPayCallback() {
            @Override
            public void paySuccess() {
            }
        });
        webPayDialogFragment.show(mWeakRefActivity.get().getFragmentManager(), "WebPayDialogFragment");
    }

    /**
     * Tries the Play Store app first, then the store web page for the same package; Error is
     * caught as well as Exception. If both fail only the first failure is logged.
     */
    @Override
    public void storeReview() {
        if (ActivityUtils.isActivityNotAlive(mWeakRefActivity.get())) {
            return;
        }
        try {
            Uri marketUri = Uri.parse("market://details?id=" + mWeakRefActivity.get().getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            // Restricting the intent to the store app makes startActivity throw when that app is
            // absent, which triggers the browser fallback.
            marketIntent.setPackage("com.android.vending");
            this.mWeakRefActivity.get().startActivity(marketIntent);
        } catch (Exception | Error e) {
            try {
                Uri storeUri = Uri.parse("https://play.google.com/store/apps/details?id=" + mWeakRefActivity.get().getPackageName());
                Intent storeIntent = new Intent(Intent.ACTION_VIEW, storeUri);
                this.mWeakRefActivity.get().startActivity(storeIntent);
            } catch (Exception | Error e2) {
                TDSLogger.e(e.getMessage());
            }
        }
    }

    @Override
    public boolean isBuildVersionAboveAndroid11() {
        // R is API 30, so this is true on Android 11 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    @Override
    public boolean isExternalStorageManager() {
        // Below API 30 it logs and returns false without checking anything.
        if (isBuildVersionAboveAndroid11()) {
            return Environment.isExternalStorageManager();
        }
        TDSLogger.i("current check ExternalStorageManager permission version is less than Android API 30!!");
        return false;
    }

    @Override
    public void requestExternalStorageManagerPermission(Activity activity, int requestCode) {
        if (isBuildVersionAboveAndroid11()) {
            if (!Environment.isExternalStorageManager()) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivityForResult(intent, requestCode);
                }catch (Throwable x) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    activity.startActivityForResult(intent, requestCode);
                }
            }else {
                TDSLogger.i("ExternalStorageManager permission is enable.");
            }
        }else {
            TDSLogger.i("current check ExternalStorageManager permission version is less than Android API 30!!");
        }
    }
}
