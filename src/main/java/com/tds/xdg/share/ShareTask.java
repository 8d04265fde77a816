/*
 * Collects share content through chained setters, then share(channel, callback) checks it and
 * dispatches it: Facebook uses the SDK's ShareDialog on the UI thread, while LINE and Twitter get
 * an ACTION_SEND intent limited to the app's package. The image setters raise hasBitmap and
 * hasImageUri even for a null argument, which lets share reject an image that was requested but is
 * absent before any channel runs. Outcomes go to the TDSGlobalShareCallback, and the Facebook
 * result arrives later through ResultFragment.
 */
package com.tds.xdg.share;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.tds.xdg.architecture.utils.Res;

import java.io.File;

/**
 * One share, built fluently and sent with share(channel, callback): 0 Facebook, 1 LINE, 2 Twitter.
 * With addDescription the title is the link for Facebook and the image file for LINE and Twitter.
 */
public class ShareTask {
    private static final String RESULT_FRAGMENT_TAG = "TDSShareResultFragment";

    private final Activity activity;
    private String uri;
    private String title;
    private String description;
    private Bitmap bitmap;
    private Uri imageUri;
    private boolean hasBitmap;
    private boolean hasImageUri;

    public ShareTask(Activity activity) {
        this.activity = activity;
    }

    public ShareTask addUri(String uri) {
        this.uri = uri;
        return this;
    }

    public ShareTask addDescription(String title, String description) {
        this.title = title;
        this.description = description;
        return this;
    }

    public ShareTask addBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.hasBitmap = true;
        return this;
    }

    public ShareTask setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
        this.hasImageUri = true;
        return this;
    }

    public void share(int channel, TDSGlobalShareCallback callback) {
        // Example: addBitmap(null) leaves bitmap null but hasBitmap true, so every channel fails
        // here with tds_share_image_missing.
        if ((hasBitmap && bitmap == null) || (hasImageUri && imageUri == null)) {
            callback.shareFailed(Res.getStringValue(activity, "tds_share_image_missing"));
        } else if (channel == 0) {
            // The result fragment must be added on the main thread; the game may call from another.
            activity.runOnUiThread(() -> shareToFacebook(callback));
        } else if (channel == 1) {
            shareToApp("jp.naver.line.android", "LINE", callback);
        } else if (channel == 2) {
            shareToApp("com.twitter.android", "Twitter", callback);
        } else {
            callback.shareFailed(Res.getStringValue(activity, "tds_share_channel_unknown", channel));
        }
    }

    private void shareToFacebook(TDSGlobalShareCallback callback) {
        ShareContent content;
        // Any image setting wins, so uri, title and description are left out of the Facebook post;
        // bitmap and imageUri both go to one photo, and either may be null.
        if (hasBitmap || hasImageUri) {
            content = new SharePhotoContent.Builder()
                    .addPhoto(new SharePhoto.Builder().setBitmap(bitmap).setImageUrl(imageUri).build())
                    .build();
        } else {
            // Without a uri the title serves as the link and the description as the quote; with
            // neither, the content URL is null.
            String link = uri != null ? uri : title;
            content = new ShareLinkContent.Builder()
                    .setContentUrl(link == null ? null : Uri.parse(link))
                    .setQuote(description)
                    .build();
        }
        // The share screen answers through a headless fragment, which hands the result on to the
        // dialog's callback manager and is removed once the share ends.
        ResultFragment fragment = new ResultFragment();
        // commitNow attaches the fragment at once, so it is in place before the dialog is built on
        // it.
        activity.getFragmentManager().beginTransaction().add(fragment, RESULT_FRAGMENT_TAG).commitNow();
        // Building the dialog on the fragment routes the share screen's result to
        // ResultFragment.onActivityResult and on to callbackManager.
        ShareDialog dialog = new ShareDialog(fragment);
        dialog.registerCallback(fragment.callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Each outcome removes the fragment before reporting, so the fragment does not
                // stay in the activity.
                fragment.remove();
                callback.shareSuccess();
            }

            @Override
            public void onCancel() {
                fragment.remove();
                callback.shareCancel();
            }

            @Override
            public void onError(FacebookException error) {
                fragment.remove();
                callback.shareFailed(error.getMessage());
            }
        });
        dialog.show(content);
    }

    private void shareToApp(String packageName, String appName, TDSGlobalShareCallback callback) {
        try {
            // This only checks that the package is installed; a missing app fails with its display
            // name in the message.
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.shareFailed(Res.getStringValue(activity, "tds_share_app_missing", appName));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(packageName);
        // Defaults are the set imageUri and bitmap, with uri as the text.
        Uri image = imageUri;
        Bitmap picture = bitmap;
        String text = uri;
        // With no image set, title names an image file that must exist and decode; the description
        // then replaces uri as the text, and a bad path fails with tds_share_file_missing.
        if (!hasBitmap && !hasImageUri && title != null) {
            picture = new File(title).isFile() ? BitmapFactory.decodeFile(title) : null;
            if (picture == null) {
                callback.shareFailed(Res.getStringValue(activity, "tds_share_file_missing", title));
                return;
            }
            text = description;
        }
        // A bitmap, whether set or decoded, overrides imageUri, since image is replaced by the new
        // media store entry.
        if (picture != null) {
            // The apps read the image through a content URI, so it goes to the media store first.
            String inserted = MediaStore.Images.Media.insertImage(activity.getContentResolver(), picture, appName, null);
            // insertImage returns null when the media store could not save the image.
            if (inserted == null) {
                callback.shareFailed(Res.getStringValue(activity, "tds_share_image_missing"));
                return;
            }
            image = Uri.parse(inserted);
        }
        // The read grant lets the target app open the content URI; without an image the intent is
        // plain text.
        if (image != null) {
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        // Blank text, such as only spaces, is left out.
        if (text != null && !text.trim().isEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        try {
            // If the app has no activity for ACTION_SEND, startActivity throws and the missing-app
            // message is reported.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.shareFailed(Res.getStringValue(activity, "tds_share_app_missing", appName));
            return;
        }
        // Success means the app was opened, not that a post was made; this path never reports a
        // cancel.
        callback.shareSuccess();
    }

    /**
     * Receives the share screen's activity result for the Facebook share.
     */
    public static class ResultFragment extends Fragment {
        final CallbackManager callbackManager = CallbackManager.Factory.create();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        void remove() {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where a plain commit would throw.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
