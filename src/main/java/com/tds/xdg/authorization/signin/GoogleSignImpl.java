/*
 * Google sign-in task. login builds a GoogleSignInClient on first use, requesting an ID token for
 * the configured Google client id. It then signs out any cached account and starts the sign-in
 * activity from the fragment with request code 9001. The fragment passes the result to
 * onActivityResult, which reports cancel, failure or a GoogleToken to mCallback under method code
 * 3. release drops the client, so the next login rebuilds it from the current config.
 */
package com.tds.xdg.authorization.signin;

import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.entity.GoogleToken;
import com.tds.xdg.authorization.AuthorizationSaveThirdTokenStub;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;
import com.tds.xdg.authorization.utils.AuthorizationLogger;

import java.util.Objects;

public class GoogleSignImpl extends AbstractSignInTask {

    private final static int SIGN_IN_GOOGLE_CODE = 9001;
    /**
     * Status-code prefix of a cancelled Google sign-in; failure messages that start with it are
     * reported as a cancel.
     */
    private final static String SIGN_IN_CANCEL = "12501";

    private GoogleSignInClient mGoogleSignInClient;

    public GoogleSignImpl(Fragment fragment, AuthorizationSaveThirdTokenStub saveThirdTokenStub) {
        super(fragment, saveThirdTokenStub);
    }

    @Override
    public void login() {
        super.login();
        AuthorizationLogger.i("[AuthorizationLogger] Google SignIn");
        // Without a host activity there is nothing to start the sign-in from, so login returns and
        // reports nothing to the callback.
        if (mFragment == null || mFragment.getActivity() == null) {
            return;
        }
        // The client is kept across logins until release.
        if (mGoogleSignInClient == null) {
            ComponentConfig componentConfig = TDSXDGAuthorizationComponent.INSTANCE.getComponentConfig();
            String clientId = "";
            if (componentConfig != null
                    && componentConfig.config() != null
                    && !TextUtils.isEmpty(componentConfig.config().googleClientId)) {
                clientId = componentConfig.config().googleClientId;
            }
            // Fails immediately with method code 3 instead of building sign-in options with an
            // empty id.
            if (TextUtils.isEmpty(clientId)) {
                AuthorizationLogger.i("[AuthorizationLogger] Google SignIn unexpected error");
                mCallback.signInFailed(3, "no google client id");
                return;
            }

            GoogleSignInOptions googleSignInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(clientId)
                            .build();
            mGoogleSignInClient = GoogleSignIn.getClient(mFragment.getActivity(), googleSignInOptions);
        }
        // Signing out first makes the user pick an account again instead of silently reusing the
        // last one.
        mGoogleSignInClient.signOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mFragment.startActivityForResult(signInIntent, SIGN_IN_GOOGLE_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AuthorizationLogger.i("[AuthorizationLogger] Google SignIn Result:" + resultCode + "  " + requestCode);
        // Results with any other request code are ignored.
        switch (requestCode) {
            case SIGN_IN_GOOGLE_CODE:
                Task<GoogleSignInAccount> signingTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                // Checks run in order cancel, exception, success, so a finished task that failed
                // never reaches the success branch.
                if (signingTask.isCanceled()) {
                    AuthorizationLogger.i("[AuthorizationLogger] Google SignIn Cancel");
                    mCallback.signInCancel(3);
                } else if (signingTask.getException() != null) {
                    AuthorizationLogger.i("[AuthorizationLogger] Google SignIn Failed:" + signingTask.getException().getMessage());
                    // For example, a message "12501: ..." is reported as a cancel, while "10: ..."
                    // is reported as a failure with that message.
                    if (signingTask.getException().getMessage().startsWith(SIGN_IN_CANCEL)) {
                        mCallback.signInCancel(3);
                    } else {
                        mCallback.signInFailed(3, signingTask.getException().getMessage());
                        signingTask.getException().printStackTrace();
                    }
                } else if (signingTask.isSuccessful()) {
                    AuthorizationLogger.i("[AuthorizationLogger] Google SignIn Success");
                    // login starts this flow only when the config holds a non-empty
                    // googleClientId, and that id is read again here for the token.
                    mCallback.signInSuccess(3,
                            new GoogleToken(Objects.requireNonNull(signingTask.getResult()).getIdToken(),
                                    TDSXDGAuthorizationComponent.INSTANCE.getComponentConfig().config().googleClientId));
                }
                break;
        }
    }

    @Override
    public void release() {
        super.release();
        AuthorizationLogger.i("[AuthorizationLogger] Google SignIn Release");
        // The next login builds a new client from whatever configuration is current at that point.
        mGoogleSignInClient = null;
    }
}
