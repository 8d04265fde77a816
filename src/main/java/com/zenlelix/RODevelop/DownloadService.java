package com.zenlelix.RODevelop;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.belnoro.romNAg.resources.R;
import com.zenlelix.Download.DownloadHandlerForCSharp;
import com.zenlelix.Download.DownloadTaskManager;
import com.zenlelix.Download.UnzipHandlerForCSharp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Bound by UnitySavePicActivity. Runs downloads and unzips through DownloadTaskManager (one task at
 * a time) and turns its messages into calls on the game's handlers, on the main thread, and into
 * one progress notification. Messages are credited to the id of the latest startDownload or
 * startUnzip.
 */
public class DownloadService extends Service {

    private static final int NOTIFICATION_ID = 1;

    private final IBinder binder = new LocalBinder();
    private final Set<String> completedIDs = new HashSet<String>();
    private final Map<String, String> filePaths = new HashMap<String, String>();
    private DownloadHandlerForCSharp downloadHandler;
    private UnzipHandlerForCSharp unzipHandler;
    private String downloadID;
    private String unzipID;
    private int totalDownloadCount;
    private boolean stopService = false;

    private final Handler msgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!stopService) {
                onTaskMessage(msg);
            }
        }
    };

    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void initDownload(String downloadDirPath, String unzipDirPath, int totalDownloadCount) {
        this.totalDownloadCount = totalDownloadCount;
        completedIDs.clear();
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        manager.setMsgHandler(msgHandler);
        manager.setDownloadDirPath(downloadDirPath);
        manager.setUnzipDirPath(unzipDirPath);
    }

    public void setDownloadHandler(DownloadHandlerForCSharp downloadHandler) {
        this.downloadHandler = downloadHandler;
    }

    public void setUnzipHandler(UnzipHandlerForCSharp unzipHandler) {
        this.unzipHandler = unzipHandler;
    }

    /** true: the running task is stopped, later messages are dropped and the notification goes. */
    public void setStopService(boolean stopService) {
        this.stopService = stopService;
        if (stopService) {
            DownloadTaskManager.getInstance().clear();
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }

    /**
     * path names the file inside the download dir (the url's last segment when empty). A
     * downloadID of 32 lower-case hex digits is also the file's expected MD5. allSize and
     * recordSize are the game's own byte counts and are not used here.
     */
    public void startDownload(String url, String path, String downloadID, int allSize, int recordSize) {
        this.downloadID = downloadID;
        String md5 = downloadID.matches("[0-9a-f]{32}") ? downloadID : null;
        DownloadTaskManager.getInstance().startDownloadFile(url, md5, path);
    }

    /** Unzips the file that downloadID completed into the unzip dir; startIndex is not used here. */
    public void startUnzip(String downloadID, int startIndex) {
        unzipID = downloadID;
        DownloadTaskManager.getInstance().startUnzip(filePaths.get(downloadID));
    }

    public boolean isAllDownloadDone() {
        return totalDownloadCount > 0 && completedIDs.size() >= totalDownloadCount;
    }

    private void onTaskMessage(Message msg) {
        switch (msg.what) {
            case 16448:
                downloadHandler.onStart(downloadID);
                showNotification(R.string.downloading_tip, 0);
                break;
            case 514:
                downloadHandler.onProgress(downloadID, msg.arg1, (Long) msg.obj);
                showNotification(R.string.downloading_tip, msg.arg1);
                break;
            case 1028:
                completedIDs.add(downloadID);
                filePaths.put(downloadID, (String) msg.obj);
                downloadHandler.onComplete(downloadID, (String) msg.obj);
                showNotification(isAllDownloadDone() ? R.string.all_done_tip : R.string.download_done, -1);
                break;
            case 4112:
                downloadHandler.onFailure(downloadID, msg.arg1, (String) msg.obj, msg.arg2);
                showNotification(R.string.download_failure, -1);
                break;
            case 32896:
                showNotification(R.string.all_done_tip, -1);
                break;
            case 526336:
                unzipHandler.onStart(unzipID);
                showNotification(R.string.unziping_tip, 0);
                break;
            case 65792:
                unzipHandler.onProgress(unzipID, msg.arg1, (Long) msg.obj);
                showNotification(R.string.unziping_tip, msg.arg1);
                break;
            case 131584:
                unzipHandler.onComplete(unzipID);
                showNotification(R.string.unzip_done, -1);
                break;
            case 263168:
                unzipHandler.onFailure(unzipID, msg.arg1, (String) msg.obj);
                showNotification(R.string.unzip_failure, -1);
                break;
        }
    }

    /** percent < 0 shows the text without a progress bar. */
    private void showNotification(int textId, int percent) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, getString(R.string.chanelID)) : new Notification.Builder(this);
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(textId))
                .setOnlyAlertOnce(true);
        if (percent >= 0) {
            builder.setContentText(percent + "%").setProgress(100, percent, false);
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }
}
