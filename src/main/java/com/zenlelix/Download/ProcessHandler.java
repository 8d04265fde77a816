/*
 * Callbacks for an AsyncTask's start, progress, completion, and failure with codes.
 */
package com.zenlelix.Download;

public interface ProcessHandler {

    void progress(AsyncTask task);

    void complete(AsyncTask task);

    void failure(AsyncTask task, int errorCode, String errorMsg, int responseCode);

    void handleStart(AsyncTask task);
}
