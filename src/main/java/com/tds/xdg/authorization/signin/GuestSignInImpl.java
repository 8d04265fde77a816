package com.tds.xdg.authorization.signin;

import android.app.Fragment;

import com.tds.xdg.architecture.entity.GuestToken;
import com.tds.xdg.architecture.utils.GUIDHelper;
import com.tds.xdg.authorization.AuthorizationSaveThirdTokenStub;
import com.tds.xdg.authorization.utils.AuthorizationLogger;

/**
 * A guest signs in at once with the device id; there is no provider screen.
 */
public class GuestSignInImpl extends AbstractSignInTask {

    public GuestSignInImpl(Fragment fragment, AuthorizationSaveThirdTokenStub saveThirdTokenStub) {
        super(fragment, saveThirdTokenStub);
    }

    @Override
    public void login() {
        super.login();
        AuthorizationLogger.i("[AuthorizationLogger] Guest SignIn");
        mCallback.signInSuccess(7, new GuestToken(GUIDHelper.INSTANCE.getUID()));
    }
}
