/*
 * Shows the URL from the arguments in a full-screen dialog. onCreateView fills the texts from the
 * SDK resources and starts load. The TDSWebView client delegate then reports the title, the end of
 * loading and errors back here, which switch between the loading line, the page and the error view
 * with retry. shouldOverrideUrlLoading keeps http and https in the WebView and hands other schemes
 * to the system.
 */
package com.tds.xdg.core.widget;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.architecture.utils.web.TDSWebView;

/**
 * A full-screen dialog showing one web page: the page title, a loading line until the page is
 * done, an error view with a retry button, and links other than http(s) opened by the system.
 */
public class WebViewDialogFragment extends DialogFragment implements TDSWebView.TDSWebViewClientDelegate {
    public static final String TAG = "WebViewDialogFragment";
    private static final String ARG_TITLE = "title";
    private static final String ARG_URL = "url";

    /**
     * Created in onCreateView; it is protected so subclasses can set more delegates after calling
     * super.
     */
    protected TDSWebView mWebView;
    private View mRoot;

    /**
     * Used by subclasses' newInstance; the keys match what onCreateView and load read.
     */
    protected static Bundle arguments(String title, String url) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_URL, url);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(Res.getLayoutId(getActivity(), "tds_dialog_web"), container, false);
        view("tds_web_title").setText(getArguments().getString(ARG_TITLE));
        view("tds_web_loading").setText(Res.getStringValue(getActivity(), "tds_web_loading"));
        view("tds_web_error").setText(Res.getStringValue(getActivity(), "tds_web_error"));
        view("tds_web_retry").setText(Res.getStringValue(getActivity(), "tds_web_retry"));
        view("tds_web_close").setText(Res.getStringValue(getActivity(), "tds_web_close"));
        // Allowing state loss lets close work even after the activity has saved its state.
        view("tds_web_close").setOnClickListener(v -> dismissAllowingStateLoss());
        // Retry loads the same URL again, and load resets the views.
        view("tds_web_retry").setOnClickListener(v -> load());
        mWebView = mRoot.findViewById(Res.getViewId(getActivity(), "tds_web_view"));
        mWebView.setWebViewClientDelegate(this);
        load();
        return mRoot;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window gets its full-screen size here, after the dialog has been created.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Hides the error view and shows the loading line and the page before each load, so a retry
     * after showErrorView returns to the normal view.
     */
    private void load() {
        view("tds_web_error").setVisibility(View.GONE);
        view("tds_web_retry").setVisibility(View.GONE);
        view("tds_web_loading").setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl(getArguments().getString(ARG_URL));
    }

    /**
     * Looks the view up by resource name on every call; only mRoot is kept.
     */
    private TextView view(String name) {
        return mRoot.findViewById(Res.getViewId(getActivity(), name));
    }

    @Override
    public void onReceivedTitle(String title) {
        view("tds_web_title").setText(title);
    }

    @Override
    public void onPageLoadingCompleted() {
        view("tds_web_loading").setVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        view("tds_web_loading").setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        view("tds_web_error").setVisibility(View.VISIBLE);
        view("tds_web_retry").setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        Uri uri = Uri.parse(url);
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            TDSLogger.e(e.getMessage());
        }
        // Returns true even when no app handled the intent, so the WebView never loads such a link
        // itself.
        return true;
    }
}
