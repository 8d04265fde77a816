/*
 * Stand-in for the Facebook SDK's ShareDialog. The share screen is an activity started for result
 * ("com.facebook.share.SHARE", extras link + quote or bitmap / image_url); it answers RESULT_OK
 * (shared; an "error" extra makes it a failure) or RESULT_CANCELED. Links must be http(s), as the
 * SDK checks.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog {
    private static final int SHARE_REQUEST_CODE = 64207;
    private final Fragment fragment;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(SHARE_REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (error != null) {
                callback.onError(new FacebookException(error));
            } else {
                callback.onSuccess(new Sharer.Result());
            }
        });
    }

    public void show(ShareContent content) {
        if (!FacebookSdk.isInitialized()) {
            // Every outcome goes to the callback stored by registerCallback, so that must run
            // before show; the SDK's dialog can also be shown with no callback registered.
            callback.onError(new FacebookException("The SDK has not been initialized"));
            return;
        }
        Intent intent = new Intent("com.facebook.share.SHARE");
        String shown;
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            Uri url = link.getContentUrl();
            if (url == null || !("http".equals(url.getScheme()) || "https".equals(url.getScheme()))) {
                callback.onError(new FacebookException("Content Url must be an http:// or https:// url"));
                return;
            }
            intent.putExtra("link", url.toString()).putExtra("quote", link.getQuote());
            shown = "link " + url + " " + link.getQuote();
        } else {
            // Only the first photo reaches the share screen, where the SDK shares each photo of
            // the content.
            SharePhoto photo = ((SharePhotoContent) content).getPhotos().get(0);
            Bitmap bitmap = photo.getBitmap();
            if (bitmap != null) {
                intent.putExtra("bitmap", bitmap);
                shown = "photo bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight();
            } else {
                intent.putExtra("image_url", photo.getImageUrl());
                shown = "photo " + photo.getImageUrl();
            }
        }
        System.out.println("FacebookShare " + shown);
        fragment.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }
}
