/*
 * Bridges a Unity player activity to the TDS global SDK: the TDSG_ methods forward to a shared
 * TDSGCore, and results travel back as UnitySendMessage calls to the "TDSG" object rather than as
 * return values, apart from TDSG_GetUser and TDSG_GetPushServiceEnable. onCreate fills the static
 * mContext and tdsgCore fields, so every wrapper that uses them must run after it. The activity
 * also passes pause and resume to Adjust, shares images, writes pictures into the DCIM gallery,
 * reports the back key and offers an exit dialog.
 */
package com.jallatec.oversea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import com.adjust.sdk.Adjust;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.core.TDSGlobalUserStatusChangeCallback;
import com.tds.xdg.share.TDSGlobalShareCallback;
import com.unity3d.player.UnityPlayer;
import com.zenlelix.RODevelop.UnitySavePicActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class TDSGActivity extends UnitySavePicActivity {

    /**
     * Static, so it outlives the instance; each onCreate replaces it with the newest activity,
     * which the SDK wrappers cast back to Activity.
     */
    static Context mContext = null;
    /**
     * Created in onCreate; a TDSG_ call that arrives before then meets a null reference.
     */
    static TDSGCore tdsgCore = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        tdsgCore = new TDSGCore();
    }

    /**
     * Only logs the Firebase instance token once the asynchronous lookup succeeds; nothing is
     * returned or sent on, and no failure listener is attached.
     */
    void GetFBID() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                Log.e("FCMDemo", "token: " + instanceIdResult.getToken());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adjust.onPause here and Adjust.onResume below follow the activity lifecycle so Adjust
        // can track sessions.
        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }


    public void TDSG_InitSDK(int lang) {
        tdsgCore.InitSDK((Activity) mContext, lang);
    }

    public void TDSG_SetLang(int lang) {
        tdsgCore.SetLang(lang);
    }

    public void TDSG_SignIn() {
        tdsgCore.SignIn();
    }

    public void TDSG_SignOut() {
        tdsgCore.SignOut((Activity) mContext);
    }

    /**
     * A fresh listener is added on each call. Codes map to strings: 36865 sends "0", 36866 sends
     * "-1" and 65537 sends "1"; any other code sends nothing. SignIn in TDSGCore adds its own
     * listener, which maps codes to different strings and a different method name.
     */
    public void TDSG_UpdateUserStatus() {
        TDSGlobalSDK.addUserStatusChangeCallback(new TDSGlobalUserStatusChangeCallback() {
            @Override
            public void userStatusChange(int status, String message) {
                switch (status) {
                    case 36865:
                        UnityPlayer.UnitySendMessage("TDSG", "TXWYPassportUpdatedCallback", "0");
                        break;
                    case 36866:
                        UnityPlayer.UnitySendMessage("TDSG", "TXWYPassportUpdatedCallback", "-1");
                        break;
                    case 65537:
                        UnityPlayer.UnitySendMessage("TDSG", "TXWYPassportUpdatedCallback", "1");
                        break;
                }
            }
        });
    }

    public String TDSG_GetUser() {
        return tdsgCore.GetUser();
    }

    public void TDSG_UserCenter() {
        tdsgCore.UserCenter();
    }

    public void TDSG_ReportBug(String category, String title, String information) {
        tdsgCore.ReportBug(category, title, information);
    }

    public void TDSG_StoreReview() {
        tdsgCore.StoreReview();
    }

    public void TDSG_TrackEvent(String event) {
        tdsgCore.TrackEvent(event);
    }

    public void TDSG_TrackAccount(String account) {
        tdsgCore.TrackAccount(account);
    }

    public void TDSG_TrackUser(String account, String name, String server, int level) {
        tdsgCore.TrackUser(account, name, server, level);
    }

    public void TDSG_TrackAchievement() {
        tdsgCore.TrackAchievement();
    }

    public void TDSG_TrackTutorial() {
        tdsgCore.TrackTutorial();
    }

    public void TDSG_TrackCreateRole() {
        tdsgCore.TrackCreateRole();
    }

    /**
     * TDSGCore.ShareURL always uses the FACEBOOK channel, with target as the first string argument
     * of share and content as the second.
     */
    public void TDSG_ShareURL(String target, String content) {
        tdsgCore.ShareURL(target, content);
    }

    /**
     * The null and isRecycled checks make a missing image and a second call on the same bitmap
     * harmless.
     */
    private void ImageGC(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The whole share is posted with runOnUiThread, so the caller returns before the file is
     * decoded. Results reach TDSGShareResult as "1" for success, "0" for cancel, or the SDK's
     * debug message on failure.
     */
    public void TDSG_ShareImage(final String imagePath, final int channel) {
        runOnUiThread(new Runnable() {
            public void run() {
                final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                Log.d("TDSG", "image path :" + imagePath + "  channel :" + channel);
                // LINE is shared by file path with a one-space text, so only the else branch hands
                // the decoded bitmap to the SDK.
                if (channel == ShareFlavors.LINE) {
                    TDSGlobalSDK.share(channel, imagePath, " ", new TDSGlobalShareCallback() {
                        @Override
                        public void shareSuccess() {
                            UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", "1");
                        }

                        @Override
                        public void shareCancel() {
                            UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", "0");
                        }

                        @Override
                        public void shareFailed(String debugMessage) {
                            UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", debugMessage);
                        }
                    });
                } else {
                    // Every outcome recycles the bitmap before reporting, so it is freed once the
                    // SDK has answered; a null bitmap from an unreadable file passes through
                    // ImageGC harmlessly.
                    TDSGlobalSDK.share(channel, bitmap, new TDSGlobalShareCallback() {
                        @Override
                        public void shareSuccess() {
                            ImageGC(bitmap);
                            UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", "1");
                        }

                        @Override
                        public void shareCancel() {
                            ImageGC(bitmap);
                            UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", "0");
                        }

                        @Override
                        public void shareFailed(String debugMessage) {
                            ImageGC(bitmap);
                            UnityPlayer.UnitySendMessage("TDSG", "TDSGShareResult", debugMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * Goes to TDSGCore.GooglePay, which calls payWithChannel; the outcome arrives as
     * TDSGPaySuccess or TDSGPayCancel.
     */
    public void TDSG_TryPay(String productID, String productName, String productPrice, String currency, String extra) {
        tdsgCore.GooglePay(productID, productName, productPrice, currency, extra);
    }

    /**
     * Splits on commas without trimming: "a, b,,c" gives ids "a", " b", "" and "c"; an empty
     * string gives one empty id, and a null argument throws.
     */
    public void TDSG_QueryProducts(String productsString) {
        List<String> productsList = new ArrayList<>();
        String[] arrayString = productsString.split(",");
        for (int i = 0; i < arrayString.length; i++) {
            productsList.add(arrayString[i]);
        }
        tdsgCore.QueryProducts(productsList);
    }

    /**
     * From Android Q on, the picture is re-encoded as a JPEG at quality 100 and inserted through
     * MediaStore into DCIM/RO under a name such as RO-<current millis>; older versions use the
     * inherited savePictureFileToDCIM.
     */
    public void savePicToDcim(String filename) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getApplicationContext().getContentResolver();
            String displayName = "RO-" + System.currentTimeMillis();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, String.valueOf(Paths.get(Environment.DIRECTORY_DCIM, "RO")));

            // insert creates the gallery entry first, and the JPEG bytes are then written through
            // the stream opened on its Uri.
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream outputStream = resolver.openOutputStream(imageUri);
            Bitmap bp = BitmapFactory.decodeFile(filename);
            bp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } else {
            savePictureFileToDCIM(filename);
        }
    }

    /**
     * Channel ids passed to TDSGlobalSDK.share; TDSG_ShareImage compares the requested channel
     * with LINE, and TDSGCore always uses FACEBOOK.
     */
    public interface ShareFlavors {
        int FACEBOOK = 0;
        int LINE = 1;
        int TWITTER = 2;
    }

    /**
     * Back is reported to the "TDSG" object with an empty message; the method returns false for
     * every key and does not call the superclass version.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UnityPlayer.UnitySendMessage("TDSG", "TDSGKeyDownBack", "");
        }
        return false;

    }

    /**
     * Posting to the main looper builds the dialog on the UI thread whatever thread calls this;
     * the dialog attaches to UnityPlayer.currentActivity, OK finishes this activity and Cancel
     * only dismisses.
     */
    public void AndroidNativeKill() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
                AlertDialog dialog = builder.create();
                dialog.setTitle("Tips");
                dialog.setMessage("Exit Game?");
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 开启或关闭推送
     */
    public void TDSG_SetPushServiceEnable(boolean enable) {
        Log.d("TDSG","SetPushFireBaseMessageEnable: "+enable);
          tdsgCore.SetCurrentUserPushServiceEnable(enable);
    }

    /**
     * 获取推送状态
     */
    public boolean TDSG_GetPushServiceEnable() {
        return tdsgCore.GetIsCurrentUserPushServiceEnable();
    }
}
