/*
 * Shows the account-safety dialog and forwards its taps to an AccountSafePresenterImpl, which it
 * creates and attaches in onCreateView. The presenter pushes account info, bind rows, errors and
 * toasts back through the view methods. The fragment keeps its own list of bind beans and redraws
 * every row from it on each full load or single-row update. Order matters: the presenter exists
 * before load runs in onActivityCreated, and it is detached in onDestroyView.
 */
package com.tds.xdg.core.component.account.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.core.component.account.AccountContract;
import com.tds.xdg.core.component.account.bean.AccountBindBean;
import com.tds.xdg.core.component.account.presenter.AccountSafePresenterImpl;
import com.tds.xdg.core.component.account.utils.LoginEntriesHelper;
import com.tds.xdg.core.widget.TDSToastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Account-safety dialog: the current entry and user id, a row per bind entry (tap binds or
 * unbinds it), and the guest account deletion when the presenter allows it.
 */
public class AccountSafeFragment extends DialogFragment implements AccountContract.AccountSafeView {

    public static final String TAG = "AccountSafeFragment";

    private AccountContract.AccountSafePresenter mPresenter;
    /**
     * Local copy of the rows: replaced by showBindAccount, patched by updateBindAccountStatus, and
     * the only source showRows draws from.
     */
    private final List<AccountBindBean> mBindBeans = new ArrayList<>();
    private View mRoot;

    public static AccountSafeFragment newInstance() {
        return new AccountSafeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No window title; the layout shows its own title text.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(Res.getLayoutId(getActivity(), "tds_dialog_account_safe"), container, false);
        text("tds_account_safe_title").setText(string("tds_account_safe_title"));
        text("tds_account_safe_retry").setText(string("tds_account_safe_retry"));
        text("tds_account_safe_delete").setText(string("tds_account_safe_delete"));
        // Both listeners read mPresenter only when tapped, and it is assigned two lines below,
        // before any tap can happen.
        text("tds_account_safe_retry").setOnClickListener(v -> mPresenter.load());
        text("tds_account_safe_delete").setOnClickListener(v -> mPresenter.deleteAccount());
        mPresenter = new AccountSafePresenterImpl(getActivity());
        mPresenter.attachView(this);
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded once the dialog holds its view, so that returnSignIn may dismiss it at once.
        mPresenter.load();
    }

    @Override
    public void onDestroyView() {
        // Detaches the presenter before the views are gone; every view method here looks up
        // children of mRoot.
        mPresenter.unAttachView();
        super.onDestroyView();
    }

    @Override
    public void returnSignIn() {
        // Unlike dismiss, dismissAllowingStateLoss does not throw if the activity has already
        // saved its state.
        dismissAllowingStateLoss();
        // Signs in again with the game's last login callback, so the new user reaches the game.
        TDSGlobalSDK.loginAgain();
    }

    @Override
    public void showBindAccount(List<AccountBindBean> beans) {
        // A successful load hides any earlier error text and retry button.
        text("tds_account_safe_error").setVisibility(View.GONE);
        text("tds_account_safe_retry").setVisibility(View.GONE);
        // Cleared before addAll so rows from an earlier load don't remain.
        mBindBeans.clear();
        mBindBeans.addAll(beans);
        showRows();
    }

    @Override
    public void showCurrentAccountInfo(String entryName, String userId, boolean canDeleteAccount) {
        // Res.getStringValue with an extra argument fills the entry name and the user id into the
        // localized strings.
        text("tds_account_safe_entry").setText(Res.getStringValue(getActivity(), "tds_account_safe_entry", entryName));
        text("tds_account_safe_user_id").setText(Res.getStringValue(getActivity(), "tds_account_safe_user_id", userId));
        // The delete button shows only when the presenter reports that deletion is allowed.
        text("tds_account_safe_delete").setVisibility(canDeleteAccount ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(String message) {
        text("tds_account_safe_error").setText(message);
        text("tds_account_safe_error").setVisibility(View.VISIBLE);
        // Retry shows with the error; tapping it calls load again, and a later showBindAccount
        // hides both.
        text("tds_account_safe_retry").setVisibility(View.VISIBLE);
    }

    @Override
    public void showToast(String message) {
        TDSToastManager.instance().showShortMessage(getActivity(), message);
    }

    @Override
    public void updateBindAccountStatus(AccountBindBean bean) {
        // A bind hands over a new bean (with the new token), so the row is found by its type.
        for (int i = 0; i < mBindBeans.size(); i++) {
            // Every row of the same type is replaced; e.g. rows of types 3 and 4 and an update of
            // type 4 replace index 1. If none matches, the list is unchanged but still redrawn.
            if (mBindBeans.get(i).getType() == bean.getType()) {
                mBindBeans.set(i, bean);
            }
        }
        showRows();
    }

    private void showRows() {
        LinearLayout list = mRoot.findViewById(Res.getViewId(getActivity(), "tds_account_safe_list"));
        // Rows are rebuilt from scratch each time, so the layout always matches mBindBeans.
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (AccountBindBean bean : mBindBeans) {
            View row = inflater.inflate(Res.getLayoutId(getActivity(), "tds_item_account_bind"), list, false);
            TextView name = row.findViewById(Res.getViewId(getActivity(), "tds_account_bind_name"));
            TextView state = row.findViewById(Res.getViewId(getActivity(), "tds_account_bind_state"));
            // getLoginEntryNameByType throws IllegalArgumentException for a type other than 3, 4
            // or 7.
            name.setText(LoginEntriesHelper.getLoginEntryNameByType(bean.getType()));
            state.setText(string(bean.isBind() ? "tds_account_safe_bound" : "tds_account_safe_unbound"));
            // One listener on the row and both texts, so a tap anywhere hands this row's bean to
            // the presenter; after an update the redraw captures the new bean.
            View.OnClickListener click = v -> mPresenter.handlerBindAccount(bean);
            row.setOnClickListener(click);
            name.setOnClickListener(click);
            state.setOnClickListener(click);
            list.addView(row);
        }
    }

    private TextView text(String idName) {
        // Finds a view of this dialog by its resource id name through Res.
        return mRoot.findViewById(Res.getViewId(getActivity(), idName));
    }

    private String string(String name) {
        // Localized string looked up by resource name.
        return Res.getStringValue(getActivity(), name);
    }
}
