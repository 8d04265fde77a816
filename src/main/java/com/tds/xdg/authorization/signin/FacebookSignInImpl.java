/*
 * Facebook sign-in task. The constructor registers a callback with the shared LoginManager. login
 * logs out and starts a public_profile login from the fragment. The fragment must pass its
 * activity result to onActivityResult so the CallbackManager can deliver it to that callback.
 * Outcomes reach mCallback under method code 4, with a FacebookToken on success, and release
 * unregisters the callback.
 */
package com.tds.xdg.authorization.signin;

import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.entity.FacebookToken;
import com.tds.xdg.authorization.AuthorizationSaveThirdTokenStub;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;
import com.tds.xdg.authorization.utils.AuthorizationLogger;

import java.util.Collections;

public class FacebookSignInImpl extends AbstractSignInTask {

    private CallbackManager mCallbackManager;

    public FacebookSignInImpl(Fragment fragment, AuthorizationSaveThirdTokenStub saveThirdTokenStub) {
        super(fragment, saveThirdTokenStub);

        // One CallbackManager per task; the LoginManager singleton keeps this registration until
        // release removes it.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AuthorizationLogger.i("[AuthorizationLogger] Facebook SignIn Success");
                        ComponentConfig componentConfig = TDSXDGAuthorizationComponent.INSTANCE.getComponentConfig();
                        // Stays empty when no Facebook client id is configured, so the token
                        // always gets a non-null client id.
                        String clientId = "";
                        if (componentConfig != null
                                && componentConfig.config() != null
                                && !TextUtils.isEmpty(componentConfig.config().facebookClientId)) {
                            clientId = componentConfig.config().facebookClientId;
                        }
                        // Method code 4 is used for Facebook in every outcome this class reports.
                        mCallback.signInSuccess(4,
                                new FacebookToken(loginResult.getAccessToken().getToken(),
                                        loginResult.getAccessToken().getUserId(),
                                        clientId));
                    }

                    @Override
                    public void onCancel() {
                        AuthorizationLogger.i("[AuthorizationLogger] Facebook SignIn onCancel");
                        mCallback.signInCancel(4);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        AuthorizationLogger.i("[AuthorizationLogger] Facebook SignIn onFailed" + e.getMessage());
                        mCallback.signInFailed(4, e.getMessage());
                    }
                });
    }

    @Override
    public void login() {
        super.login();
        AuthorizationLogger.i("[AuthorizationLogger] Facebook SignIn");
        // Logging out first discards any cached Facebook session, so the user goes through login
        // again instead of reusing the previous one.
        LoginManager.getInstance().logOut();
        // Set the permissions for logging in
        LoginManager.getInstance().logIn(mFragment, Collections.singletonList("public_profile"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is passed on, and the CallbackManager picks out the results that
        // belong to the Facebook login.
        AuthorizationLogger.i("[AuthorizationLogger] Facebook SignIn result");
        // Forward the result to the callback registered with LoginManager
        if (mCallbackManager != null)
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void release() {
        super.release();
        if (mCallbackManager != null) {
            LoginManager.getInstance().unregisterCallback(mCallbackManager);
            // Nulling the manager turns a second release or a later onActivityResult into a no-op.
            mCallbackManager = null;
        }
    }
}
