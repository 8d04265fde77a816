package com.tds.xdg.authorization;

import com.tds.xdg.architecture.entity.Token;

/**
 * Receives a sign-in task's outcome. A subclass that calls super.signInSuccess has the token
 * saved as the current third-party token.
 */
public abstract class AuthorizationSaveThirdTokenStub {
    public abstract void signInStart();

    public void signInSuccess(int type, Token token) {
        TDSXDGAuthorizationComponent.INSTANCE.saveToken(type, token);
    }

    public void signInFailed(int type, String msg) {
    }

    public void signInCancel(int type) {
    }
}
