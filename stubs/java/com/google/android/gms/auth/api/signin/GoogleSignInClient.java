/*
 * Stand-in for Play services' GoogleSignInClient. The sign-in screen is an activity started for
 * result ("com.google.android.gms.auth.GOOGLE_SIGN_IN", the requested client id in the extra
 * server_client_id); it answers with the extra id_token.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("server_client_id", options.serverClientId);
    }

    /** The stand-in keeps no signed-in account between sign-ins, so there is nothing to clear. */
    public void signOut() {
    }
}
