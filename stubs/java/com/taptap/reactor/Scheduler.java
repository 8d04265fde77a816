/*
 * Stand-in for TapTap's reactor Scheduler (RxJava 1 API): wraps an rx.Scheduler.
 */
package com.taptap.reactor;

public final class Scheduler {
    final rx.Scheduler scheduler;

    public Scheduler(rx.Scheduler scheduler) {
        this.scheduler = scheduler;
    }
}
