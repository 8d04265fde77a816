/*
 * Builds the sign-in dialog from entry names kept in the arguments bundle, with the caller's
 * callback held in a field. onCreateView creates an AccountSignInPresenterImpl with that callback,
 * attaches it, then hands it the names through filterLoginEntries. Buttons appear when showSignIn
 * is called, and each tap calls the presenter's login with that button's name; dismissSignIn
 * closes the dialog.
 */
package com.tds.xdg.core.component.account.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.core.component.account.AccountContract;
import com.tds.xdg.core.component.account.presenter.AccountSignInPresenterImpl;

/**
 * The sign-in dialog: one button per login entry, named as the config names it. The presenter
 * signs in with the tapped entry and answers the callback.
 */
public class AccountSignInFragment extends DialogFragment implements AccountContract.AccountSignInView {
    public static final String TAG = "AccountSignInFragment";
    private static final String ARG_ENTRIES = "login_entries";

    /**
     * Passed on to the presenter, which answers it.
     */
    private CallbackStub<TDSGlobalUser> mCallback;
    private AccountContract.AccountSignInPresenter mPresenter;
    private LinearLayout mEntries;

    public static AccountSignInFragment newInstance(CallbackStub<TDSGlobalUser> callback, String[] loginEntries) {
        AccountSignInFragment fragment = new AccountSignInFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_ENTRIES, loginEntries);
        fragment.setArguments(args);
        // The callback goes into a field, not the Bundle; only the entry names are in the
        // arguments.
        fragment.mCallback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Res.getLayoutId(getActivity(), "tds_dialog_sign_in"), container, false);
        ((TextView) view.findViewById(Res.getViewId(getActivity(), "tds_sign_in_title")))
                .setText(Res.getStringValue(getActivity(), "tds_sign_in_title"));
        mEntries = view.findViewById(Res.getViewId(getActivity(), "tds_sign_in_entries"));
        mPresenter = new AccountSignInPresenterImpl(getActivity(), mCallback);
        mPresenter.attachView(this);
        // The presenter is attached on the line above, so the view exists when it receives the
        // names.
        mPresenter.filterLoginEntries(getArguments().getStringArray(ARG_ENTRIES));
        return view;
    }

    @Override
    public void showSignIn(String[] loginEntries) {
        // Buttons are appended, not replaced: each call adds one per name, in the given order.
        for (String entry : loginEntries) {
            Button button = new Button(getActivity());
            button.setText(entry);
            // Each lambda captures its own entry, so a tap logs in with that button's name.
            button.setOnClickListener(v -> mPresenter.login(entry));
            mEntries.addView(button);
        }
    }

    @Override
    public void dismissSignIn() {
        // Unlike dismiss, this does not throw if the activity has already saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // Detaches the presenter before the view is destroyed.
        mPresenter.unAttachView();
        super.onDestroyView();
    }
}
