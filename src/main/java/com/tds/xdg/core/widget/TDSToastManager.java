package com.tds.xdg.core.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tds.xdg.architecture.utils.ActivityUtils;

/**
 * Toasts and the one loading indicator of the SDK. Everything runs on the main thread, in call
 * order.
 */
public class TDSToastManager {
    private static final TDSToastManager INSTANCE = new TDSToastManager();
    private static final int DEFAULT_LOADING_MS = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable loadingTimeout = this::dismissLoading;
    private Dialog loadingDialog;

    public static TDSToastManager instance() {
        return INSTANCE;
    }

    /**
     * A message takes the place of the loading indicator, as the two share one spot.
     */
    public void showShortMessage(Activity activity, String message) {
        runOnMain(() -> {
            dismissLoading();
            if (!ActivityUtils.isActivityNotAlive(activity)) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLoading(Activity activity) {
        showLoading(activity, DEFAULT_LOADING_MS);
    }

    /**
     * Shows a non-cancelable loading dialog until dismiss() or until durationMs has passed.
     */
    public void showLoading(Activity activity, int durationMs) {
        runOnMain(() -> {
            dismissLoading();
            if (ActivityUtils.isActivityNotAlive(activity)) {
                return;
            }
            loadingDialog = new Dialog(activity);
            loadingDialog.setContentView(new ProgressBar(activity));
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            mainHandler.postDelayed(loadingTimeout, durationMs);
        });
    }

    public void dismiss() {
        runOnMain(this::dismissLoading);
    }

    private void dismissLoading() {
        mainHandler.removeCallbacks(loadingTimeout);
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
