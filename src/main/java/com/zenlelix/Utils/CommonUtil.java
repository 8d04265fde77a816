/*
 * Static helpers around Android system services: creating the notification channel for download
 * notifications, finding this process's name, checking whether notifications are enabled and
 * opening their settings page. The methods share no state and can be called in any order. Each one
 * looks up the system service it needs from the Context it is given.
 */
package com.zenlelix.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.belnoro.romNAg.resources.R;

public class CommonUtil {

    /** The channel that DownloadService's notification posts to (channels exist from API 26). */
    public static void CreateDownloadNtfChanel(Context context) {
        // NotificationChannel and createNotificationChannel exist only from API 26, so older
        // devices get no channel and no call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // The channel id and its visible description come from string resources; IMPORTANCE_LOW
        // lets download notifications appear without sound.
        NotificationChannel channel = new NotificationChannel(context.getString(R.string.chanelID),
                context.getString(R.string.chanelDesc), NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    /**
     * Walks the running app processes and returns the name of the entry whose pid equals this
     * process's pid; it returns null when no entry matches.
     */
    public static String getCurProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        return null;
    }

    /** Opens the app's notification settings screen. */
    public static void gotoSet(Activity activity) {
        // The package extra makes the settings screen open on this app's own notification page
        // rather than a general list.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled();
    }
}
