/*
 * Fetches the Google advertising id off the caller's thread and never fails: any error is logged
 * and replaced by an empty id.
 */
package com.tds.xdg.core.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.taptap.reactor.schedulers.Schedulers;
import com.tds.xdg.architecture.utils.TDSLogger;

public class GoogleAdsIdUtils {
    /**
     * Emits the advertising id once, on an io thread; an empty id when it cannot be had.
     */
    public static Observable<String> fetchGoogleAdsIdAsync(Activity activity) {
        // Takes the application context so that the deferred observable does not hold on to the
        // activity.
        Context context = activity.getApplicationContext();
        // Nothing runs until something subscribes, and each subscription fetches the id again.
        return Observable.create((Subscriber<? super String> subscriber) -> {
            String adsId = "";
            try {
                adsId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                TDSLogger.w("advertising id unavailable: " + e.getMessage());
            }
            subscriber.onNext(adsId);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io());
    }
}
