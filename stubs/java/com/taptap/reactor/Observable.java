/*
 * Stand-in for TapTap's reactor Observable (a repackaged RxJava 1 API); it hands every operator on
 * to io.reactivex:rxjava 1.3.8.
 */
package com.taptap.reactor;

import com.taptap.reactor.functions.Action1;
import com.taptap.reactor.functions.Func1;

public class Observable<T> {
    final rx.Observable<T> source;

    protected Observable(rx.Observable<T> source) {
        this.source = source;
    }

    public interface OnSubscribe<T> {
        void call(Subscriber<? super T> subscriber);
    }

    public static <T> Observable<T> create(OnSubscribe<T> onSubscribe) {
        return new Observable<>(rx.Observable.unsafeCreate(s -> onSubscribe.call(new Subscriber<T>(s) {
            @Override
            public void onNext(T t) {
                s.onNext(t);
            }

            @Override
            public void onError(Throwable e) {
                s.onError(e);
            }

            @Override
            public void onCompleted() {
                s.onCompleted();
            }
        })));
    }

    public static <T> Observable<T> just(T value) {
        return new Observable<>(rx.Observable.just(value));
    }

    public static <T> Observable<T> error(Throwable error) {
        return new Observable<>(rx.Observable.error(error));
    }

    public <R> Observable<R> map(Func1<? super T, ? extends R> func) {
        return new Observable<>(source.map(func::call));
    }

    public <R> Observable<R> flatMap(Func1<? super T, ? extends Observable<? extends R>> func) {
        return new Observable<>(source.flatMap(t -> func.call(t).source));
    }

    public Observable<T> subscribeOn(Scheduler scheduler) {
        return new Observable<>(source.subscribeOn(scheduler.scheduler));
    }

    public Observable<T> observeOn(Scheduler scheduler) {
        return new Observable<>(source.observeOn(scheduler.scheduler));
    }

    /**
     * Returns no Subscription, unlike RxJava 1's subscribe, so stopping the stream is left to the
     * Subscriber's own unsubscribe.
     */
    public void subscribe(Subscriber<? super T> subscriber) {
        source.subscribe(subscriber);
    }

    public void subscribe(Action1<? super T> onNext, Action1<Throwable> onError) {
        source.subscribe(onNext::call, onError::call);
    }
}
