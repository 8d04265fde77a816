/*
 * Stand-in for Play services' GoogleSignIn.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Play services' status code for a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The account from the screen's result; no data or no id_token is a cancelled sign-in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Bundle extras = data == null ? null : data.getExtras();
        Object idToken = extras == null ? null : extras.get("id_token");
        if (idToken == null || String.valueOf(idToken).isEmpty()) {
            return Tasks.forException(new Exception(SIGN_IN_CANCELLED + ": sign in cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(String.valueOf(idToken)));
    }
}
