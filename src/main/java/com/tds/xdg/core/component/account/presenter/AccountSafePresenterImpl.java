/*
 * Drives the account-security screen. load checks for a signed-in user and third-party token,
 * shows the current account, then fetches bind status and builds one AccountBindBean per
 * configured bind entry for the view. handlerBindAccount sends a tapped row to unbind when it is
 * bound, or to signIn, whose successful provider authorization feeds bind. deleteAccount unbinds
 * sign-in type 7 and logs out on success. Callbacks report through the view and TDSToastManager,
 * and each successful status change goes to TDSGlobalSDK's user status callback before any logout.
 */
package com.tds.xdg.core.component.account.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.taptap.reactor.Observable;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.account.bean.BindStatusBean;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.async.AbstractSubscriber;
import com.tds.xdg.architecture.entity.Token;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.authorization.AuthorizationSaveThirdTokenStub;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.core.component.account.AccountContract;
import com.tds.xdg.core.component.account.bean.AccountBindBean;
import com.tds.xdg.core.component.account.utils.LoginEntriesHelper;
import com.tds.xdg.core.utils.NetworkStatusHelper;
import com.tds.xdg.core.widget.TDSToastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * TDG SDK 账户安全模块 Presenter 实现
 */
public class AccountSafePresenterImpl implements AccountContract.AccountSafePresenter {

    /**
     * The activity and view are set by the constructor and attachView, and unAttachView clears
     * them. Every callback below reads these fields when it runs, not when it was created, so an
     * answer that arrives after the screen is gone skips what needs the view.
     */
    private AccountContract.AccountSafeView mView;
    private Activity mActivity;

    public AccountSafePresenterImpl(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void attachView(AccountContract.AccountSafeView view) {
        this.mView = view;
    }

    @Override
    public void unAttachView() {
        mActivity = null;
        mView = null;
    }

    @Override
    public void load() {
        TDSGlobalUser currentUser = TDSGlobalAccountComponent.INSTANCE.getTDSUser();
        Token token = TDSXDGAuthorizationComponent.INSTANCE.getThirdToken();

        // Without both a user and a third-party token there is nothing to describe, so the view
        // goes back to sign-in and no request is made.
        if (currentUser == null || token == null) {
            mView.returnSignIn();
            return;
        }
        final List bindEntriesConfig =
                TDSGlobalAccountComponent.INSTANCE.getComponentConfig().config().bindEntriesConfig;
        // The delete option is offered only when the current sign-in type is 7 and the bind
        // entries config allows deleting that account; the numeric user id is shown as a string.
        mView.showCurrentAccountInfo(LoginEntriesHelper.getLoginEntryNameByType(token.getSignInType()),
                String.valueOf(currentUser.getId()),
                token.getSignInType() == 7
                        && LoginEntriesHelper.isGuestConfigurationCanDeleteAccount(bindEntriesConfig));
        TDSGlobalAccountComponent.INSTANCE
                .getBindAccountStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((JsonObject jsonObject) -> {
                    List<AccountBindBean> all = new ArrayList<>();
                    for (String entryNameString : TDSGlobalAccountComponent.INSTANCE.getComponentConfig().config().bindEntryList) {
                        // Apple and Guest are skipped case-insensitively, so they never appear as
                        // bindable rows.
                        if ("Apple".toLowerCase().equals(entryNameString.toLowerCase()) ||
                                "Guest".toLowerCase().equals(entryNameString.toLowerCase())) {
                            continue;
                        }
                        // If any of these helper calls throws IllegalArgumentException, only that
                        // entry is logged and left out; the remaining entries still load.
                        try {
                            int loginType = LoginEntriesHelper.getLoginEntryType(entryNameString);
                            Class returnType = LoginEntriesHelper.getLoginEntryClassType(loginType);
                            Token entryToken = TDSXDGAuthorizationComponent.INSTANCE.getToken(loginType, returnType);
                            // An entry counts as bound when the response has a key equal to its
                            // lower-cased name. For example, an entry named "Abc" is bound when
                            // the JSON holds "abc". The stored token for that type is attached
                            // either way.
                            AccountBindBean bean = new AccountBindBean(entryToken, loginType,
                                    jsonObject.has(entryNameString.toLowerCase()),
                                    LoginEntriesHelper.getLoginEntryConfig(entryNameString, bindEntriesConfig));

                            all.add(bean);
                        } catch (IllegalArgumentException e) {
                            TDSLogger.e(e.getMessage());
                        }
                    }
                    // The whole list is emitted as one item, so the subscriber receives a single
                    // onCallback holding every row.
                    return Observable.just(all);
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new CallbackStub<List<AccountBindBean>>() {


                    @Override
                    public void onStart() {
                        TDSToastManager.instance().showLoading(mActivity);
                    }

                    @Override
                    public void onCallback(List<AccountBindBean> result, TDSGlobalError error) {
                        // The indicator is dismissed before the mView check, so it closes even
                        // when the screen detached while the request ran.
                        TDSToastManager.instance().dismiss();
                        if (mView == null) {
                            return;
                        }
                        // A null result means the request or the mapping failed, and the view
                        // shows a retry message instead of rows.
                        if (result != null) {
                            mView.showBindAccount(result);
                        } else {
                            mView.showError(
                                    Res.getStringValue(mActivity, "tds_loading_error_retry")
                            );
                        }
                    }
                }));
    }

    @Override
    public void handlerBindAccount(AccountBindBean bean) {
        //解绑操作
        if (bean.isBind()) {
            // Bound rows are unbound directly. Unbound rows first go through provider sign-in, and
            // bind runs only once that returns a new token.
            unbind(bean);
        } else {
            signIn(bean);
        }
    }

    @Override
    public void deleteAccount() {
        // The request subscribes on the io scheduler, and results are delivered on the main thread
        // regardless of the operator order.
        TDSGlobalAccountComponent.INSTANCE
                .unBind(7)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new AbstractSubscriber<>(new CallbackStub<BindStatusBean>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        mView.showToast(Res.getStringValue(mActivity, "tds_unbind_guest_return"));
                    }

                    @Override
                    public void onCallback(BindStatusBean result, TDSGlobalError error) {
                        if (result != null) {
                            // Only a true status counts as success. Listeners get status change
                            // 4098 with the type-7 entry name, then the SDK logs out before the
                            // view returns to sign-in. A false status shows nothing further.
                            if (result.isStatus()) {
                                TDSGlobalSDK.getUserStatusChangeCallback()
                                        .userStatusChange(4098,
                                                LoginEntriesHelper.getLoginEntryNameByType(7));
                                TDSGlobalSDK.logout();
                                TDSToastManager.instance().showShortMessage(mActivity,
                                        Res.getStringValue(mActivity, "tds_unbind_guest_return"));
                                if (mView != null) {
                                    mView.returnSignIn();
                                }
                            }
                        } else if (mView != null) {
                            mView.showToast(Res.getStringValue(mActivity,
                                    NetworkStatusHelper.isNetworkAvailable(mActivity)
                                            ? "tds_unbind_error" : "tds_network_error_safe_retry"));
                        }
                    }
                }));
    }

    private void unbind(final AccountBindBean bindBean) {

        String typeStr = "";
        // If the name lookup throws, the error is logged and the status callback later receives
        // the initial value instead of an upper-cased entry name.
        try {
            typeStr = LoginEntriesHelper.getLoginEntryNameByType(
                    bindBean.getToken().getSignInType()).toUpperCase();
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }

        // The anonymous subscriber can only capture a final local, so the possibly reassigned
        // typeStr is copied here.
        final String finalTypeStr = typeStr;
        TDSGlobalAccountComponent.INSTANCE
                .unBind(bindBean.getType())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new AbstractSubscriber<>(new CallbackStub<BindStatusBean>() {


                    @Override
                    public void onStart() {
                        super.onStart();
                        Token token = TDSXDGAuthorizationComponent.INSTANCE.getThirdToken();
                        // The user is warned up front when the entry being unbound is the one they
                        // are signed in with, because success ends that session.
                        if (token.getSignInType() == bindBean.getType()) {
                            TDSToastManager.instance()
                                    .showShortMessage(mActivity,
                                            Res.getStringValue(mActivity, "tds_unbind_success_return_sign"));
                        }
                    }

                    @Override
                    public void onCallback(BindStatusBean result, TDSGlobalError error) {
                        if (result != null) {
                            if (result.isStatus()) {
                                // Listeners hear 4098 with the upper-cased entry name whether or
                                // not the unbound entry is the current login.
                                TDSGlobalSDK.getUserStatusChangeCallback().userStatusChange(4098, finalTypeStr);

                                // The token is read again here rather than reused from onStart, so
                                // the comparison uses the sign-in type current when the response
                                // arrives.
                                Token currentToken = TDSXDGAuthorizationComponent.INSTANCE.getThirdToken();
                                // 判断是不是与当前账号登录关联服，关联则注销账户并返回登录界面
                                if (bindBean.getType() == currentToken.getSignInType()) {
                                    if (mView != null) {
                                        mView.showToast(Res.getStringValue(mActivity, "tds_unbind_success_return_sign"));
                                    }
                                    TDSGlobalSDK.logout();
                                    if (mView != null) {
                                        mView.returnSignIn();
                                    }
                                } else {
                                    // The session stays open for other entries. The row is marked
                                    // unbound and that type's saved token cleared, so a later tap
                                    // on it goes through signIn again.
                                    bindBean.setBind(false);
                                    TDSXDGAuthorizationComponent.INSTANCE.clearToken(bindBean.getType());
                                    if (mView != null) {
                                        mView.updateBindAccountStatus(bindBean);
                                        mView.showToast(Res.getStringValue(mActivity, "tds_unbind_success"));
                                    }
                                }
                            } else {
                                // The server answered but refused, so a generic unbind error is
                                // shown.
                                TDSToastManager.instance().showShortMessage(mActivity,
                                        Res.getStringValue(mActivity, "tds_unbind_error"));
                            }
                        } else if (mActivity != null) {
                            TDSToastManager.instance().showShortMessage(mActivity,
                                    Res.getStringValue(mActivity,
                                            NetworkStatusHelper.isNetworkAvailable(mActivity)
                                                    ? "tds_unbind_error" : "tds_network_error_safe_retry"));
                        }
                    }
                }));
    }

    /**
     * Sends a freshly authorized token to the account service. The loading indicator shown in
     * signInSuccess is dismissed first in onCallback.
     */
    private void bind(final AccountBindBean bindBean) {
        TDSGlobalAccountComponent.INSTANCE
                .bind(bindBean.getToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new AbstractSubscriber<>(new CallbackStub<BindStatusBean>() {
                    @Override
                    public void onCallback(BindStatusBean result, TDSGlobalError error) {
                        TDSToastManager.instance().dismiss();
                        if (result != null) {
                            if (result.isStatus()) {
                                // On success listeners hear 4097 with the upper-cased entry name
                                // for the token's sign-in type.
                                TDSGlobalSDK.getUserStatusChangeCallback()
                                        .userStatusChange(4097,
                                                LoginEntriesHelper.getLoginEntryNameByType(bindBean.getToken().getSignInType()).toUpperCase());
                                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_bind_success"));
                            } else {
                                // The failure message is posted 500 ms later on the main looper,
                                // with the entry name filled into a format string. mActivity is
                                // read when it runs.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_bind_error_reason_format",
                                                LoginEntriesHelper.getLoginEntryNameByType(bindBean.getType())));
                                    }
                                }, 500);
                            }
                            // The row's bound flag follows the returned status on both branches,
                            // and the row is redrawn if the view is still attached.
                            bindBean.setBind(result.isStatus());
                            if (mView != null) {
                                mView.updateBindAccountStatus(bindBean);
                            }
                        } else if (mActivity != null) {
                            // For a null result, offline shows the network retry text, and online
                            // shows the error's own message.
                            TDSToastManager.instance().showShortMessage(mActivity, !NetworkStatusHelper.isNetworkAvailable(mActivity)
                                    ? Res.getStringValue(mActivity, "tds_network_error_safe_retry") : error.getMessage());

                        }
                    }
                }));
    }

    private void signIn(final AccountBindBean bindBean) {
        // Connectivity is checked before provider authorization starts, so an offline tap only
        // shows a toast.
        if (!NetworkStatusHelper.isNetworkAvailable(mActivity)) {
            TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_network_error_safe_retry"));
            return;
        }

        final int type = bindBean.getType();

        // Authorizes with the provider for this row's type and saves the third-party token through
        // the stub.
        TDSXDGAuthorizationComponent.INSTANCE.with(this.mActivity).signIn(type, new AuthorizationSaveThirdTokenStub() {

            @Override
            public void signInStart() {
            }

            @Override
            public void signInSuccess(int type, Token token) {
                TDSToastManager.instance().showLoading(mActivity);
                // A new bean carries the returned token and type, starts unbound, and keeps the
                // original row's config. bind then sets its state from the server answer.
                AccountSafePresenterImpl.this.bind(new AccountBindBean(token, type, false, bindBean.getAccountBindConfig()));
            }

            @Override
            public void signInFailed(int type, String msg) {
                super.signInFailed(type, msg);
                // Failure text depends on connectivity: the bind error when online, the network
                // retry text when offline.
                TDSToastManager.instance().showShortMessage(mActivity,
                        Res.getStringValue(mActivity,
                                NetworkStatusHelper.isNetworkAvailable(mActivity)
                                        ? "tds_bind_error" : "tds_network_error_safe_retry"));
            }

            @Override
            public void signInCancel(int type) {
                super.signInCancel(type);
                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_cancel_bind"));
            }
        });

    }
}
