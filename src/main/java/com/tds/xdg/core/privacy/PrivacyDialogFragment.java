/*
 * Builds the terms dialog. newInstance puts the three URLs in the arguments and makes the dialog
 * non-cancelable. onCreateView lists the non-empty URLs one per line. The agree button runs the
 * callback set by setAgreePrivacyClaimCallback, and that callback has to close the dialog itself.
 */
package com.tds.xdg.core.privacy;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tds.xdg.architecture.utils.Res;

/**
 * Asks the user to agree to the terms (the non-empty URLs, shown as links). Only the agree button
 * closes it, through the callback.
 */
public class PrivacyDialogFragment extends DialogFragment {
    public static final String TAG = "PrivacyDialogFragment";
    private static final String ARG_URLS = "urls";

    private Runnable mAgreeCallback;

    public static PrivacyDialogFragment newInstance(String region, String termUrl, String agreementUrl, String californiaPrivacyUrl) {
        PrivacyDialogFragment fragment = new PrivacyDialogFragment();
        Bundle args = new Bundle();
        // The order is kept: terms, agreement, California privacy.
        args.putStringArray(ARG_URLS, new String[]{termUrl, agreementUrl, californiaPrivacyUrl});
        fragment.setArguments(args);
        // A back press or an outside tap does not close it.
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * Call this before the user can tap agree; with no callback the button does nothing.
     */
    public void setAgreePrivacyClaimCallback(Runnable callback) {
        this.mAgreeCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Res.getLayoutId(getActivity(), "tds_dialog_privacy"), container, false);
        ((TextView) view.findViewById(Res.getViewId(getActivity(), "tds_privacy_title")))
                .setText(Res.getStringValue(getActivity(), "tds_privacy_title"));
        // For example, URLs "a", "" and "c" give "a\nc": the empty one is skipped and trim drops
        // the last newline.
        StringBuilder links = new StringBuilder();
        for (String url : getArguments().getStringArray(ARG_URLS)) {
            if (!TextUtils.isEmpty(url)) {
                links.append(url).append('\n');
            }
        }
        ((TextView) view.findViewById(Res.getViewId(getActivity(), "tds_privacy_links"))).setText(links.toString().trim());
        Button agree = view.findViewById(Res.getViewId(getActivity(), "tds_privacy_agree"));
        agree.setText(Res.getStringValue(getActivity(), "tds_privacy_agree"));
        agree.setOnClickListener(v -> {
            if (mAgreeCallback != null) {
                mAgreeCallback.run();
            }
        });
        return view;
    }
}
