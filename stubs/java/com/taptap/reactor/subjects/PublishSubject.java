/*
 * Stand-in for TapTap's reactor PublishSubject (RxJava 1 API): hands on to rx.subjects.PublishSubject.
 */
package com.taptap.reactor.subjects;

import com.taptap.reactor.Observable;

public final class PublishSubject<T> extends Observable<T> {
    private final rx.subjects.PublishSubject<T> subject;

    private PublishSubject(rx.subjects.PublishSubject<T> subject) {
        super(subject);
        this.subject = subject;
    }

    public static <T> PublishSubject<T> create() {
        return new PublishSubject<>(rx.subjects.PublishSubject.create());
    }

    /**
     * Exposes only onNext, where RxJava's subject also has onError and onCompleted.
     */
    public void onNext(T value) {
        subject.onNext(value);
    }
}
