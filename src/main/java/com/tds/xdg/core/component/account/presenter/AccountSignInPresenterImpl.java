/*
 * Runs sign-in for the login screen. filterLoginEntries drops Apple and passes the rest to the
 * view. login authorizes with the chosen provider, then signs in to the account service with the
 * returned token. loginStatus blocks overlapping attempts: signInStart sets it to
 * LOGIN_PROCESSING, and processCallback clears it on each outcome before forwarding the user or
 * error to the optional mCallback.
 */
package com.tds.xdg.core.component.account.presenter;

import android.app.Activity;

import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.entity.Token;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.authorization.AuthorizationSaveThirdTokenStub;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;
import com.tds.xdg.core.component.account.AccountContract;
import com.tds.xdg.core.component.account.utils.LoginEntriesHelper;
import com.tds.xdg.core.utils.CheckClickHelper;
import com.tds.xdg.core.utils.NetworkStatusHelper;
import com.tds.xdg.core.widget.TDSToastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * TDG 账号登录模块 Presenter 实现
 */
public class AccountSignInPresenterImpl implements AccountContract.AccountSignInPresenter {

    private static final int LOGIN_PROCESSING = 1;
    /**
     * Holds 0 when idle or LOGIN_PROCESSING while an attempt runs. It is written from
     * authorization callbacks and read in login.
     */
    private volatile AtomicInteger loginStatus = new AtomicInteger(0);
    private AccountContract.AccountSignInView mView;
    private Activity mActivity;
    private CallbackStub<TDSGlobalUser> mCallback;

    public AccountSignInPresenterImpl(Activity activity) {
        this.mActivity = activity;
    }

    public AccountSignInPresenterImpl(Activity activity, CallbackStub<TDSGlobalUser> callback) {
        this.mActivity = activity;
        this.mCallback = callback;
    }

    public void setLoginCallback(CallbackStub<TDSGlobalUser> callback) {
        this.mCallback = callback;
    }

    @Override
    public void attachView(AccountContract.AccountSignInView view) {
        this.mView = view;
    }

    @Override
    public void unAttachView() {
        mView = null;
        mActivity = null;
    }

    @Override
    public void filterLoginEntries(String... entries) {
        List<String> loginEntries = new ArrayList<>();
        for (String loginName : entries) {
            //Apple 登录不处理
            if ("Apple".toLowerCase().equals(loginName.toLowerCase())) {
                continue;
            }
            loginEntries.add(loginName);
        }
        // Remaining entries keep their given order.
        mView.showSignIn(loginEntries.toArray(new String[]{}));
    }

    @Override
    public void login(final String loginEntry) {
        // Guards run in order: network, an attempt already running, then a fast double click. Only
        // the offline case shows a toast.
        if (!NetworkStatusHelper.isNetworkAvailable(mActivity)) {
            TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_network_error_login"));
            return;
        }

        // While an attempt runs, further taps do nothing until processCallback or resetLoginStatus
        // clears the flag.
        if (loginStatus.get() == LOGIN_PROCESSING) {
            return;
        }

        if (CheckClickHelper.isFastDoubleClick()) {
            return;
        }

        TDSXDGAuthorizationComponent.INSTANCE.with(this.mActivity)
                .signIn(LoginEntriesHelper.getLoginEntryType(loginEntry), new AuthorizationSaveThirdTokenStub() {
                    @Override
                    public void signInStart() {
                        TDSToastManager.instance().showLoading(mActivity);
                        resetLoginStatus(LOGIN_PROCESSING);
                    }

                    @Override
                    public void signInSuccess(int type, Token token) {
                        super.signInSuccess(type, token);
                        TDSLogger.i("Authorization Success," + LoginEntriesHelper.getLoginEntryNameByType(type) + " Start to SignIn TDS Account");
                        // The loading indicator stays up while the provider token is exchanged for
                        // an account login.
                        loginTDS(token);
                    }

                    @Override
                    public void signInFailed(int type, String msg) {
                        super.signInFailed(type, msg);
                        TDSLogger.i("Login failed:" + loginEntry);
                        TDSToastManager.instance().showShortMessage(mActivity,
                                Res.getStringValue(mActivity,
                                        NetworkStatusHelper.isNetworkAvailable(mActivity) ? "tds_authorization_failed"
                                                : "tds_network_error_login"));
                        // Failure and cancel both end the attempt through processCallback, with an
                        // error built from the type and a message.
                        processCallback(null, new TDSGlobalError(type, msg));
                    }

                    @Override
                    public void signInCancel(int type) {
                        super.signInCancel(type);
                        TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_authorization_cancel"));
                        TDSLogger.i("Login signInCancel:" + loginEntry);
                        processCallback(null, new TDSGlobalError(type, Res.getStringValue(mActivity, "tds_authorization_cancel")));
                    }
                });
    }

    private void loginTDS(final Token token) {
        TDSGlobalAccountComponent.INSTANCE.login(token, new CallbackStub<TDSGlobalUser>() {
            @Override
            public void onCallback(TDSGlobalUser result, TDSGlobalError error) {
                if (result != null) {
                    TDSLogger.i("SignIn TDS Account success!");
                    // The user is tagged with the token's sign-in type and cached before the
                    // callback runs and the view closes.
                    result.setLoginType(token.getSignInType());
                    //缓存登录信息
                    TDSGlobalAccountComponent.INSTANCE.saveTDSUser(result);
                    processCallback(result, null);
                    if (mView != null) {
                        mView.dismissSignIn();
                    }
                } else {
                    TDSLogger.i("SignIn TDS Account failed code:[" + error.getCode() + "] message:[" + error.getMessage() + "]");
                    //清空登录信息
                    if (error.getCode() == 401) {
                        TDSGlobalAccountComponent.INSTANCE.clearToken();
                    }
                    processCallback(null, error);
                }
            }
        });
    }

    private void processCallback(TDSGlobalUser user, TDSGlobalError error) {
        // The flag is cleared before mCallback runs, so the callback can start a new login
        // immediately.
        resetLoginStatus();
        if (this.mCallback != null) {
            this.mCallback.onCallback(user, error);
        }
    }

    @Override
    public void resetLoginStatus() {
        resetLoginStatus(0);
    }

    /**
     * Takes any int; login refuses only while the value equals LOGIN_PROCESSING.
     */
    public void resetLoginStatus(int status) {
        this.loginStatus.set(status);
    }


}
