/*
 * A single enum constant serves as the process-wide authorization entry point. init stores the
 * configuration, creates the token store and starts the Facebook SDK if it is not yet running.
 * Token calls are then forwarded to that store, and with(...) builds a sign-in task for an
 * activity or fragment. The token methods depend on init having run first, because the store is
 * created there.
 */
package com.tds.xdg.authorization;

import android.app.Activity;
import android.app.Fragment;

import com.facebook.FacebookSdk;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.entity.Token;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.authorization.model.AuthorizationPreferenceImpl;
import com.tds.xdg.authorization.model.IAuthorizationPreference;

public enum  TDSXDGAuthorizationComponent implements IAuthorizationPreference, IAuthorizationLanguage {
    INSTANCE;

    private ComponentConfig config;

    private IAuthorizationPreference mPreference;

    public void init(ComponentConfig config) {
        this.config = config;
        mPreference = new AuthorizationPreferenceImpl();
        // Any Throwable from Facebook setup is logged and swallowed, so init still leaves the
        // config and the token store in place.
        try {
            // Skips setup when the SDK is already initialized, for example by the host app or an
            // earlier init.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.setApplicationId(config.config().facebookClientId);
                FacebookSdk.sdkInitialize(config.context().getApplicationContext());
            }
        } catch (Throwable e) {
            TDSLogger.e(e.getMessage());
        }
    }

    public ComponentConfig getComponentConfig() {
        // Stays null until init; the sign-in tasks check for null before reading client ids from
        // it.
        return config;
    }

    public AuthorizationTask with(Activity activity) {
        return new AuthorizationTask(activity);
    }

    public AuthorizationTask with(Fragment fragment) {
        return new AuthorizationTask(fragment);
    }

    @Override
    public <T extends Token> void saveToken(int method, T token) {
        mPreference.saveToken(method, token);
    }

    @Override
    public <T extends Token> T getToken(int method, Class<T> clazz) {
        return mPreference.getToken(method, clazz);
    }

    @Override
    public Token getThirdToken() {
        return mPreference.getThirdToken();
    }

    @Override
    public void clearToken(int method) {
        mPreference.clearToken(method);
    }

    @Override
    public void clearCurrentThirdToken() {
        mPreference.clearCurrentThirdToken();
    }

    @Override
    public void clearToken() {
        mPreference.clearToken();
    }

    @Override
    public void setLanguage(int language) {
        // Rejects calls made before init; otherwise nothing is stored here.
        if (this.config == null) {
            throw new IllegalArgumentException("AuthorizationComponent set language before init!");
        }
    }
}
