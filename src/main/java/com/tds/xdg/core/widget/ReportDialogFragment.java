/*
 * Extends the web dialog so that a page's file input opens the system picker. The chrome client
 * delegate stores the page's callback and pickImage starts a GET_CONTENT request for images.
 * onActivityResult turns the picked URI into a file URI when it can and answers whichever callback
 * is waiting.
 */
package com.tds.xdg.core.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tds.xdg.architecture.utils.RealPathUtils;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.architecture.utils.web.TDSWebView;

import java.io.File;

/**
 * The report page. Its file input picks an image from the device and hands the page the image's
 * file path.
 */
public class ReportDialogFragment extends WebViewDialogFragment implements TDSWebView.TDSWebChromeClientDelegate {
    /**
     * Request code matched in onActivityResult; results for other codes are ignored.
     */
    private static final int PICK_IMAGE_REQUEST = 0x5244;

    /**
     * Single-URI callback from openFileChooser; mFilePathCallback below is the array form from
     * onShowFileChooser.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;

    public static ReportDialogFragment newInstance(String title, String url) {
        ReportDialogFragment fragment = new ReportDialogFragment();
        fragment.setArguments(arguments(title, url));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent creates mWebView, so the delegate can only be set after that call.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        mWebView.setWebChromeClientDelegate(this);
        return root;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        pickImage();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        mFilePathCallback = filePathCallback;
        pickImage();
        // True tells the WebView that mFilePathCallback will be answered.
        return true;
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE_REQUEST) {
            return;
        }
        // A cancel or a result without data gives null.
        Uri picked = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        Uri result = picked;
        if (picked != null) {
            // Only picker documents have a media path; any other URI goes to the page as it is.
            try {
                String path = RealPathUtils.getRealPathFromURI_API19(getActivity(), picked);
                if (!TextUtils.isEmpty(path)) {
                    result = Uri.fromFile(new File(path));
                }
            } catch (RuntimeException e) {
                TDSLogger.e(e.getMessage());
            }
        }
        // The page waits for an answer to every chooser, so a cancel answers null.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            // Cleared after answering, so each chooser is answered once and a later result cannot
            // reach it.
            mFilePathCallback = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }
}
