package com.zenlelix.RODevelop;

/** Implemented by the game (AndroidJavaProxy); hears each permission request's outcome. */
public interface IPermissionListener {

    /** permissions joined with ","; result 0 when all were granted, else the first failed grant code. */
    void onRequestPermissionResult(int requestCode, String permissions, int result);
}
