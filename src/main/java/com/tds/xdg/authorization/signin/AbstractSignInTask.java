package com.tds.xdg.authorization.signin;

import android.app.Fragment;
import android.content.Intent;

import com.tds.xdg.authorization.AuthorizationSaveThirdTokenStub;

/**
 * One provider sign-in. mFragment starts the provider's screen; its result comes back through
 * onActivityResult, after which the task is released.
 */
public abstract class AbstractSignInTask {
    protected Fragment mFragment;
    protected AuthorizationSaveThirdTokenStub mCallback;

    public AbstractSignInTask(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        this.mFragment = fragment;
        this.mCallback = callback;
    }

    public void login() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        mFragment = null;
        mCallback = null;
    }
}
