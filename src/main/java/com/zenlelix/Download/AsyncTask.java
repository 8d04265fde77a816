package com.zenlelix.Download;

import java.util.concurrent.Future;

/** A download or unzip job run on DownloadTaskManager's thread pool. */
public abstract class AsyncTask {

    protected String TAG = getClass().getSimpleName();

    /** Set by stop(); the running loops check it and end early. */
    protected volatile boolean stopFlag = false;

    /** How many times the task was started again after its first start. */
    protected int retryCount = 0;

    private Future<?> future;

    public void start() {
        if (future != null) {
            retryCount++;
        }
        future = DownloadTaskManager.threadPool.submit(new Runnable() {
            @Override
            public void run() {
                startProcess();
            }
        });
    }

    public void stop() {
        stopFlag = true;
    }

    public abstract void startProcess();

    public abstract int getPercent();

    public abstract long getProcessSpeed(long elapsedTime);

    public int getRetryCount() {
        return retryCount;
    }
}
