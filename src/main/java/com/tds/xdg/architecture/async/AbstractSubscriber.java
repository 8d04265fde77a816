/*
 * Adapts a Subscriber to a Callback. onStart is forwarded at subscription. Each value calls
 * onCallback with a null error, and an error calls it with a null result. Completion is silent, so
 * a source that emits one value and completes triggers one onCallback.
 */
package com.tds.xdg.architecture.async;

import com.taptap.reactor.Subscriber;
import com.tds.xdg.architecture.Callback;
import com.tds.xdg.architecture.models.error.TDSGlobalError;

/**
 * Hands each value, or the error as a TDSGlobalError, to a Callback.
 */
public class AbstractSubscriber<T> extends Subscriber<T> {
    private final Callback<T> callback;

    public AbstractSubscriber(Callback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        callback.onStart();
    }

    @Override
    public void onNext(T value) {
        callback.onCallback(value, null);
    }

    @Override
    public void onError(Throwable e) {
        callback.onCallback(null, TDSGlobalError.from(e));
    }

    @Override
    public void onCompleted() {
    }
}
