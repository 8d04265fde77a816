/*
 * Stand-in for TapTap's reactor Schedulers (RxJava 1 API): RxJava's io and new-thread schedulers.
 */
package com.taptap.reactor.schedulers;

import com.taptap.reactor.Scheduler;

public final class Schedulers {
    private Schedulers() {
    }

    public static Scheduler io() {
        return new Scheduler(rx.schedulers.Schedulers.io());
    }

    public static Scheduler newThread() {
        return new Scheduler(rx.schedulers.Schedulers.newThread());
    }
}
