package com.tds.xdg.core.component.payment.web;

import android.app.DialogFragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.web.TDSWebView;

/**
 * The web pay page in a TDSWebView under a title. The page reports a finished payment by
 * navigating to tdsglobal://pay_success, which calls paySuccess and closes the dialog.
 */
public class WebPayDialogFragment extends DialogFragment {
    /**
     * Set through the setter, not the arguments; it must be set before the page reports success,
     * since it is called directly.
     */
    private WebPayCallback webPayCallback;

    public interface WebPayCallback {
        void paySuccess();
    }

    public static WebPayDialogFragment newInstance(String title, String url) {
        WebPayDialogFragment fragment = new WebPayDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    public void setWebPayCallback(WebPayCallback webPayCallback) {
        this.webPayCallback = webPayCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // kept across a rotation, so the callback stays with it
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        View view = inflater.inflate(Res.getLayoutId(context, "tds_dialog_web_pay"), container, false);
        ((TextView) view.findViewById(Res.getViewId(context, "tds_web_pay_title"))).setText(getArguments().getString("title"));
        TextView close = view.findViewById(Res.getViewId(context, "tds_web_pay_close"));
        close.setText(Res.getStringValue(context, "tds_web_pay_close"));
        // Close only dismisses; paySuccess is not called.
        close.setOnClickListener(v -> dismiss());
        TextView error = view.findViewById(Res.getViewId(context, "tds_web_pay_error"));
        error.setText(Res.getStringValue(context, "tds_web_pay_error"));
        TDSWebView webView = view.findViewById(Res.getViewId(context, "tds_web_pay_view"));
        webView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void onReceivedTitle(String title) {
            }

            @Override
            public void onPageLoadingCompleted() {
            }

            @Override
            public void showErrorView() {
                // The error text is filled in above but shown only on a load error; nothing here
                // hides it again.
                error.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                Uri uri = Uri.parse(url);
                if ("tdsglobal".equals(uri.getScheme()) && "pay_success".equals(uri.getHost())) {
                    // The dialog is dismissed first, then the callback runs; returning true
                    // reports the address as handled.
                    dismiss();
                    webPayCallback.paySuccess();
                    return true;
                }
                // Any other address is left to the web view.
                return false;
            }
        });
        // The page loads only after the delegate is set, so its first navigation is already
        // watched.
        webView.loadUrl(getArguments().getString("url"));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized in onStart, once the dialog window exists, to fill the screen in both directions.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
