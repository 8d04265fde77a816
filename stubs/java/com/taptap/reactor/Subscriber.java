/*
 * Stand-in for TapTap's reactor Subscriber (RxJava 1 API): an rx.Subscriber, so onStart,
 * isUnsubscribed and unsubscribe are RxJava's own.
 */
package com.taptap.reactor;

public abstract class Subscriber<T> extends rx.Subscriber<T> {
    protected Subscriber() {
    }

    Subscriber(rx.Subscriber<?> shared) {
        super(shared);
    }
}
