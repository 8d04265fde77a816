/*
 * Runs one download or unzip task at a time and reports each stage to a caller-supplied Android
 * Handler as Message objects. A single shared manager holds currentTask, and starting a download
 * or an unzip stops whichever task is current before replacing it. DownloadTask and UnzipTask
 * report back through the inner DownloadHander and UnzipHandler, which turn start, progress,
 * completion and failure into messages. Progress messages are throttled by timestamps kept in the
 * manager. setMsgHandler must be called before any task reports, because every callback posts to
 * that handler.
 */
package com.zenlelix.Download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenlelix.Utils.FileUtil;
import com.zenlelix.Utils.StringUtil;

import java.io.File;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTaskManager {

    private String TAG = getClass().getSimpleName();

    private DownloadHander downloadHander;

    private UnzipHandler unzipHandler;

    /**
     * Pending tasks that nextDownload takes from the front, one per call.
     */
    private ArrayDeque < AsyncTask > queue;

    /**
     * Keyed by URL: its size is the total in getTaskTaskPercent, and any entry in it makes an
     * empty queue post the all-done message.
     */
    private HashMap < String, String > dictionary;

    /**
     * The one task that stop, resume and the start methods act on; null after stopDownload or
     * clear.
     */
    private AsyncTask currentTask;

    private String downloadDirPath;

    private String unzipDirPath;

    private UnzipTask unzipTask;

    private Handler handler;

    private static DownloadTaskManager instance;

    private boolean enableMultThread;

    public static ExecutorService threadPool = Executors.newSingleThreadExecutor();

    /**
     * Set only by clear, after which nextDownload starts no more queued tasks.
     */
    private boolean stopFlag = false;

    /**
     * lastTime is shared by the download and unzip progress throttles; lastSpeed is the cached
     * download speed, refreshed at most every 2000 ms from lastSpeedTime.
     */
    private long lastTime = 0, lastSpeed = 0, lastSpeedTime = 0;

    private DownloadTaskManager() {
        init();
    }


    /**
     * Built on first call; clear() sets instance to null, so the next call builds a fresh manager
     * with an empty queue and dictionary.
     */
    public static DownloadTaskManager getInstance() {

        if (null == instance) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    private void init() {

        Log.d(TAG, "init");
        dictionary = new HashMap<String, String>();
        queue = new ArrayDeque<AsyncTask>();
        downloadHander = new DownloadHander();
        unzipHandler = new UnzipHandler();
        stopFlag = false;
    }


    private void enableMultThreadDownload(boolean flag) {
        enableMultThread = flag;
    }

    public void setDownloadDirPath(String downloadDirPath) {
        this.downloadDirPath = downloadDirPath;
        initDownloadDirPath();
    }

    public void setUnzipDirPath(String unzipDirPath) {
        this.unzipDirPath = unzipDirPath;
    }

    private void initDownloadDirPath() {
        File path = new File(downloadDirPath);
        if (!path.exists()) {
            path.mkdirs();
        }
    }


    /**
     * The previous task is stopped first so two tasks never report through the shared handlers at
     * once.
     */
    public void startDownloadFile(String url, String md5, String fileName) {
        Log.e(TAG, "url:" + url + " addDownloadFile!");
        if (null != currentTask) {
            currentTask.stop();
        }
        currentTask = new DownloadTask(url, md5, downloadDirPath, fileName, downloadHander);
        // A file already on disk with a matching MD5, or any existing file when md5 is empty, is
        // reported complete at once without starting the new task.
        if (hasDownloaded(url, md5, fileName)) {
            handleDownloadComplete(currentTask);
        } else {
            currentTask.start();
        }
    }

    /**
     * Each call starts at most one task; when the queue is empty or clear() has run, it posts the
     * all-done message only if the dictionary holds entries.
     */
    public void nextDownload() {
        if (queue.isEmpty() || stopFlag) {
            Log.e(TAG, "startDownload: queue is Empty!");
            if (dictionary.size() > 0) {
                downloadTaskAllDone();
            }
            return;
        }
        currentTask = queue.pollFirst();
        currentTask.start();

    }

    public void startDownload() {
        nextDownload();
    }

    public void stopDownload() {
        if (null == currentTask) {
            return;
        }
        currentTask.stop();
        currentTask = null;
        Log.e(TAG, "stopDownload!");
    }


    /**
     * Restarts the current task while its retry count is below 3; at 3 or more it stops the task
     * and drops it.
     */
    public void resumeDownload() {
        Log.e(TAG, "resumeDownload!");
        if (null == currentTask) {
            return;
        }
        if (currentTask.getRetryCount() < 3) {
            currentTask.start();
        } else {
            stopDownload();
        }
    }


    /**
     * Stops and drops the current task, empties both collections and resets the singleton.
     */
    public void clear() {
        stopFlag = true;
        if (null != currentTask) {
            currentTask.stop();
            currentTask = null;
        }
        dictionary.clear();
        queue.clear();
        instance = null;
        Log.e(TAG, "clear!");
    }

    private boolean isDownloading(String url) {
        boolean result = dictionary.containsKey(url);
        Log.e(TAG, "url:" + url + " isDownloading:" + result);
        return result;
    }

    /**
     * Finished over total, counting every dictionary entry not still queued: 5 entries with 2
     * queued gives "3/5".
     */
    public String getTaskTaskPercent() {
        return String.format("%s/%s", dictionary.size() - queue.size(), dictionary.size());
    }

    /**
     * Resolves the target path with the same URL and name rules the download uses; an empty md5
     * means existence alone counts.
     */
    private boolean hasDownloaded(String url, String md5, String name) {
        String filePath = FileUtil.getDownloadFilePathByUrl(url, name, downloadDirPath);
        File path = new File(filePath);
        if (!path.exists()) {
            return false;
        }
        if (StringUtil.isEmptyOrNull(md5)) {
            return true;
        }
        String currentMd5 = FileUtil.fileMD5(path);
        if (currentMd5.equals(md5)) {
            return true;
        } else {
            // A file whose MD5 does not match is deleted, so the caller downloads it again from
            // scratch.
            path.delete();
            return false;
        }
    }

    public void setMsgHandler(Handler msgHandler) {
        this.handler = msgHandler;
    }

    private void downloadTaskAllDone() {
        Log.d(TAG, "downloadTaskAllDone");
        Message message = Message.obtain();
        message.what = 32896;
        handler.sendMessage(message);
    }

    class DownloadHander implements ProcessHandler {

        @Override
        public void progress(AsyncTask asyncTask) {
            handleDownloadProgress((DownloadTask) asyncTask);
        }

        @Override
        public void complete(AsyncTask asyncTask) {
            handleDownloadComplete((DownloadTask) asyncTask);
        }

        @Override
        public void failure(AsyncTask asyncTask, int errorCode, String errorMsg, int responseCode) {
            Message message = Message.obtain();
            message.what = 4112;
            message.obj = errorMsg;
            message.arg1 = errorCode;
            message.arg2 = responseCode;
            handler.sendMessage(message);
            Log.d(TAG, "下载失败:" + errorMsg + ";responseCode:" + responseCode);
        }

        @Override
        public void handleStart(AsyncTask asyncTask) {

            Message message = Message.obtain();
            message.what = 16448;
            handler.sendMessage(message);

        }
    }



    private void startUnzip(DownloadTask task) {
        startUnzip(task.getDownloadFilePath());
    }


    /**
     * Like startDownloadFile, this stops and replaces the current task, so a running download is
     * halted when an unzip begins.
     */
    public void startUnzip(String filePath) {
        if (null != currentTask) {
            currentTask.stop();
        }
        currentTask = new UnzipTask(filePath, unzipDirPath, unzipHandler);
        currentTask.start();
    }

    class UnzipHandler implements ProcessHandler {

        @Override
        public void progress(AsyncTask asyncTask) {
            handleUnzipProgress((UnzipTask) asyncTask);
        }

        @Override
        public void complete(AsyncTask asyncTask) {
            Message message = Message.obtain();
            message.what = 131584;
            handler.sendMessage(message);
        }

        @Override
        public void failure(AsyncTask asyncTask, int errorCode, String errorMsg, int responseCode) {
            Log.d(TAG, "解压失败:" + errorMsg + ";responseCode:" + responseCode);

            Message message = Message.obtain();
            message.what = 263168;
            message.obj = errorMsg;
            message.arg1 = errorCode;

            handler.sendMessage(message);
        }

        @Override
        public void handleStart(AsyncTask task) {
            Message message = Message.obtain();
            message.what = 526336;
            handler.sendMessage(message);
        }
    }

    /**
     * 下载事件回调相关处理
     */

    private void handleDownloadProgress(DownloadTask task) {
        // Posts at most once per 100 ms. Speed is recomputed only after 2000 ms and cached in
        // between: calls at 0, 150 and 2100 ms since lastSpeedTime post 3 messages, but speed
        // changes only at 2100 ms.
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastTime;
        if (timeInterval > 100) {
            Message message = Message.obtain();
            message.what = 514;
            message.arg1 = task.getPercent();
            if (currentTime - lastSpeedTime > 2000) {
                lastSpeed = task.getProcessSpeed(currentTime - lastSpeedTime);
                lastSpeedTime = currentTime;
            }
            message.obj = lastSpeed;
            handler.sendMessage(message);
            lastTime = currentTime;
        }
    }

    /**
     * Also used for files that are already downloaded, so obj carries the local path in both
     * cases.
     */
    private void handleDownloadComplete(AsyncTask task) {
        Message message = Message.obtain();
        message.what = 1028;
        message.obj = ((DownloadTask) task).getDownloadFilePath();
        handler.sendMessage(message);
    }

    /**
     * Speed is measured over the gap since the last posted message, so the first call after a
     * download may span a long interval.
     */
    private void handleUnzipProgress(UnzipTask task) {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastTime;
        if (timeInterval > 100) {
            Message message = Message.obtain();
            message.what = 65792;
            message.arg1 = task.getPercent();
            message.obj = task.getProcessSpeed(timeInterval);
            handler.sendMessage(message);
            lastTime = currentTime;
        }
    }

}
