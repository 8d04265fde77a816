package com.zenlelix.Download;

/** Implemented by the game (AndroidJavaProxy); DownloadService calls it on the main thread. */
public interface UnzipHandlerForCSharp {

    void onStart(String downloadID);

    /** percent of the uncompressed bytes, speed in bytes per second. */
    void onProgress(String downloadID, int percent, long speed);

    void onComplete(String downloadID);

    void onFailure(String downloadID, int code, String msg);
}
