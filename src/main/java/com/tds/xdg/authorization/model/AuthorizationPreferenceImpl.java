/*
 * Stores one JSON token per sign-in method under token_<method>, e.g. token_3 for method 3. It
 * records the last saved method under current_method, which getThirdToken and
 * clearCurrentThirdToken use to find it.
 */
package com.tds.xdg.authorization.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.tds.xdg.architecture.entity.Token;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;

public class AuthorizationPreferenceImpl implements IAuthorizationPreference {
    private static final String KEY_CURRENT = "current_method";
    private final Gson gson = new Gson();
    private final SharedPreferences preferences;

    public AuthorizationPreferenceImpl() {
        preferences = TDSXDGAuthorizationComponent.INSTANCE.getComponentConfig().context()
                .getSharedPreferences("tds_authorization", Context.MODE_PRIVATE);
    }

    @Override
    public <T extends Token> void saveToken(int method, T token) {
        preferences.edit().putString(key(method), gson.toJson(token)).putInt(KEY_CURRENT, method).apply();
    }

    @Override
    public <T extends Token> T getToken(int method, Class<T> clazz) {
        String json = preferences.getString(key(method), null);
        return json == null ? null : gson.fromJson(json, clazz);
    }

    @Override
    public Token getThirdToken() {
        // The token is read back as the base Token, so only type and token survive. With no
        // current method, the key token_-1 is looked up, which yields null unless something was
        // saved under -1.
        return getToken(preferences.getInt(KEY_CURRENT, -1), Token.class);
    }

    @Override
    public void clearToken(int method) {
        SharedPreferences.Editor editor = preferences.edit().remove(key(method));
        // The current marker is dropped only when it points at the cleared method, so clearing
        // another method keeps the current token reachable.
        if (preferences.getInt(KEY_CURRENT, -1) == method) {
            editor.remove(KEY_CURRENT);
        }
        editor.apply();
    }

    @Override
    public void clearCurrentThirdToken() {
        clearToken(preferences.getInt(KEY_CURRENT, -1));
    }

    @Override
    public void clearToken() {
        preferences.edit().clear().apply();
    }

    private static String key(int method) {
        return "token_" + method;
    }
}
