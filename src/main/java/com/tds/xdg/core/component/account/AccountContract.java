/*
 * Groups the view and presenter interfaces of two account screens, sign-in and account safety.
 * Each presenter is attached to its view, drives it through the view methods and is detached when
 * the view goes away; the fragments in the view package implement the views and call attachView
 * and unAttachView.
 */
package com.tds.xdg.core.component.account;

import com.tds.xdg.core.component.account.bean.AccountBindBean;

import java.util.List;

public interface AccountContract {

    interface AccountSignInView {
        void showSignIn(String[] loginEntries);

        void dismissSignIn();
    }

    interface AccountSignInPresenter {
        void attachView(AccountSignInView view);

        void unAttachView();

        /**
         * AccountSignInFragment passes the entry names from its arguments here right after
         * attaching.
         */
        void filterLoginEntries(String... entries);

        void login(String loginEntry);

        void resetLoginStatus();
    }

    interface AccountSafeView {
        void showCurrentAccountInfo(String loginEntryName, String userId, boolean canDeleteAccount);

        void showBindAccount(List<AccountBindBean> bindAccounts);

        void updateBindAccountStatus(AccountBindBean bindAccount);

        void showError(String message);

        void showToast(String message);

        /**
         * AccountSafeFragment answers by dismissing itself and starting login again with the
         * game's last callback.
         */
        void returnSignIn();
    }

    interface AccountSafePresenter {
        void attachView(AccountSafeView view);

        void unAttachView();

        void load();

        void handlerBindAccount(AccountBindBean bean);

        void deleteAccount();
    }
}
