/*
 * Stand-in for TapTap's reactor Func1 (RxJava 1 API).
 */
package com.taptap.reactor.functions;

public interface Func1<T, R> {
    R call(T t);
}
