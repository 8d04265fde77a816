/*
 * Wraps WebView so that page events reach two delegates instead of subclassed clients. The
 * constructor installs a WebChromeClient and a WebViewClient that forward page completion, titles,
 * main-frame load errors, URL overrides and file-chooser requests. The file-chooser delegate is
 * optional and falls back to default handling when unset. The page delegate is called directly
 * from the client callbacks, so it has to be assigned before content loads. The constructor also
 * extends the user agent and turns on JavaScript, database and DOM storage.
 */
package com.tds.xdg.architecture.utils.web;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TDSWebView extends WebView {
    private static final String TAG = "TDSWebView";

    public interface TDSWebChromeClientDelegate {

        void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

        boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams);
    }

    public interface TDSWebViewClientDelegate {

        void onReceivedTitle(String title);

        void onPageLoadingCompleted();

        void showErrorView();

        boolean shouldOverrideUrlLoading(String url);
    }

    /**
     * Receives progress, title, error and navigation events from both installed clients and is
     * invoked without a null check.
     */
    TDSWebViewClientDelegate webViewClientDelegate;
    /**
     * Consulted only for file choosing; while null, onShowFileChooser uses the superclass handling
     * and openFileChooser does nothing.
     */
    TDSWebChromeClientDelegate webChromeClientDelegate;

    public void setWebViewClientDelegate(TDSWebViewClientDelegate webViewClientDelegate) {
        this.webViewClientDelegate = webViewClientDelegate;
    }

    public void setWebChromeClientDelegate(TDSWebChromeClientDelegate webChromeClientDelegate) {
        this.webChromeClientDelegate = webChromeClientDelegate;
    }

    public TDSWebView(Context context) {
        // Passing null attributes lets both construction paths run the same client and settings
        // setup.
        this(context, null);
    }

    public TDSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Progress 100 is treated as the page having finished loading.
                if (progress == 100) {
                    //网页加载完毕
                    TDSWebView.this.webViewClientDelegate.onPageLoadingCompleted();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title that appears inside the current URL is not forwarded, so a page whose
                // reported title is just its address does not overwrite the delegate's title.
                if (!TDSWebView.this.getUrl().contains(title)) {
                    TDSWebView.this.webViewClientDelegate.onReceivedTitle(title);
                }
            }

            // Carries no @Override because this method is not part of the public WebChromeClient
            // API.
            public void openFileChooser(ValueCallback<Uri> valueCallback,
                                        String acceptType, String capture) {
                if (TDSWebView.this.webChromeClientDelegate != null)
                    TDSWebView.this.webChromeClientDelegate.openFileChooser(valueCallback, acceptType, capture);

            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning the delegate's value tells WebView whether the delegate took over the
                // chooser and will answer filePathCallback.
                if (TDSWebView.this.webChromeClientDelegate != null)
                    return TDSWebView.this.webChromeClientDelegate.onShowFileChooser(webView,filePathCallback,fileChooserParams);
                else
                    return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });
        this.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 on, the request-based overload below handles errors, and its super
                // call can reach this one, so returning here keeps one error from being handled
                // twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                // Loading a blank page hides the browser's own error page behind the delegate's
                // error view.
                view.loadUrl("about:blank");
                TDSWebView.this.webViewClientDelegate.showErrorView();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures replace the page; failed subresources such as images or
                // iframes leave it as it is.
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                    TDSWebView.this.webViewClientDelegate.showErrorView();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True from the delegate means it handled the URL itself and the WebView does not
                // load it.
                return TDSWebView.this.webViewClientDelegate.shouldOverrideUrlLoading(url);
            }
        });
        final WebSettings ws = getSettings();
        // Appends SDK markers to the default user agent. For example, "...Safari/537.36" becomes
        // "...Safari/537.36 TapSDK 2.x  XD-Intl.SDK 5.x", with a double space between the two
        // markers.
        String uaString = ws.getUserAgentString();
        if (uaString != null) {
            ws.setUserAgentString(uaString
                    + " TapSDK 2.x " + " XD-Intl.SDK 5.x");
        }
        //开启javascript
        ws.setJavaScriptEnabled(true);
        // Database storage is pointed at an app-private "cache" directory under the application
        // context rather than the view's own context.
        ws.setDatabaseEnabled(true);
        // MODE_PRIVATE makes the "cache" directory private to the app. getDir creates it if it is
        // missing.
        final String dbPath = getContext().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        ws.setDatabasePath(dbPath);
        ws.setDomStorageEnabled(true);
    }
}
