package com.tds.xdg.architecture;

import com.tds.xdg.architecture.models.error.TDSGlobalError;

/**
 * Gets either a result or an error. onStart runs when the request is subscribed.
 */
public interface Callback<T> {
    void onCallback(T result, TDSGlobalError error);

    default void onStart() {
    }
}
