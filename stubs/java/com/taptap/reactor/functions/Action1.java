/*
 * Stand-in for TapTap's reactor Action1 (RxJava 1 API).
 */
package com.taptap.reactor.functions;

public interface Action1<T> {
    void call(T t);
}
