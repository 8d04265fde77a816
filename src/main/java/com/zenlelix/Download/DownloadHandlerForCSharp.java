package com.zenlelix.Download;

/** Implemented by the game (AndroidJavaProxy); DownloadService calls it on the main thread. */
public interface DownloadHandlerForCSharp {

    void onStart(String downloadID);

    /** percent of the file, speed in bytes per second. */
    void onProgress(String downloadID, int percent, long speed);

    void onComplete(String downloadID, String filePath);

    /** code is the task's error scope (0 HTTP status, 7 md5 mismatch, ...), responseCode the HTTP status or -1. */
    void onFailure(String downloadID, int code, String msg, int responseCode);
}
