/*
 * Single-instance enum that sets up the Facebook SDK from the component config's client id only
 * when it is not yet initialized, logging any Throwable instead of rethrowing, and returns a new
 * ShareTask for each activity.
 */
package com.tds.xdg.share;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.utils.TDSLogger;

public enum TDSGlobalShareComponent {
  INSTANCE;

  public void init(ComponentConfig config) {
    try {
      if (!FacebookSdk.isInitialized()) {
        FacebookSdk.setApplicationId(config.config().facebookClientId);
        FacebookSdk.sdkInitialize(config.context().getApplicationContext());
      }
    } catch (Throwable throwable) {
      TDSLogger.e(throwable.getMessage());
    }
  }

  public ShareTask share(Activity activity) {
    return new ShareTask(activity);
  }
}
