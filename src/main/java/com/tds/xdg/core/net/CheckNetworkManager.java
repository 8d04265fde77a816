package com.tds.xdg.core.net;

import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.core.utils.NetworkStatusHelper;

/**
 * Logs whether the device is online, after a sign-in answer, so that a failure can be told apart
 * from a lost connection.
 */
public class CheckNetworkManager {
    private static final CheckNetworkManager INSTANCE = new CheckNetworkManager();

    public static CheckNetworkManager getInstance() {
        return INSTANCE;
    }

    public void checkNetwork() {
        boolean available = NetworkStatusHelper.isNetworkAvailable(
                TDSGlobalAccountComponent.INSTANCE.getComponentConfig().context());
        TDSLogger.i("network available: " + available);
    }
}
