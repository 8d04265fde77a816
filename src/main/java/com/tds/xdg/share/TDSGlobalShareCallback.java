package com.tds.xdg.share;

/**
 * Outcome of a share: done, cancelled by the user, or failed with a message.
 */
public interface TDSGlobalShareCallback {
    void shareSuccess();

    void shareCancel();

    void shareFailed(String debugMessage);
}
