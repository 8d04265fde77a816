/*
 * Stand-in for TapTap's repackaged RxAndroid AndroidSchedulers: work posted to the main Looper.
 */
package com.taptap.reactor.rxandroid.schedulers;

import android.os.Handler;
import android.os.Looper;

import com.taptap.reactor.Scheduler;

public final class AndroidSchedulers {
    private AndroidSchedulers() {
    }

    public static Scheduler mainThread() {
        return new Scheduler(rx.schedulers.Schedulers.from(new Handler(Looper.getMainLooper())::post));
    }
}
