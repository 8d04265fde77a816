package com.tds.xdg.authorization.model;

import com.tds.xdg.architecture.entity.Token;

/**
 * Provider tokens kept per sign-in type ("method"); the last one saved is the current one.
 */
public interface IAuthorizationPreference {
    <T extends Token> void saveToken(int method, T token);

    <T extends Token> T getToken(int method, Class<T> clazz);

    Token getThirdToken();

    void clearToken(int method);

    void clearCurrentThirdToken();

    void clearToken();
}
