/*
 * Keeps two static flags updated from network capability callbacks, so every instance and caller
 * shares one state. request registers this callback and unregist removes it; below API 24 both do
 * nothing and the flags never change.
 */
package com.zenlelix.Download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

/**
 * Follows the default network (API 24+) to tell whether it went from Wi-Fi to cellular since the
 * player last confirmed a download (setNetTypeUserConfirm); DownloadTask then fails with scope 10.
 */
public class ConnectionStateMonitor extends ConnectivityManager.NetworkCallback {

    private static volatile boolean onWifi;
    private static volatile boolean wifiChToCellular;

    private final ConnectivityManager connectivityManager;

    public ConnectionStateMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void request() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(this);
        }
    }

    public void unregist() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.unregisterNetworkCallback(this);
        }
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        boolean wifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        // onWifi is updated only after this check, so the test compares against the previous
        // network. Example: Wi-Fi then cellular raises the flag, any Wi-Fi clears it, and a
        // network with neither transport clears onWifi without raising it.
        if (wifi) {
            wifiChToCellular = false;
        } else if (onWifi && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            wifiChToCellular = true;
        }
        onWifi = wifi;
    }

    public static boolean isWifiChToCellular() {
        return wifiChToCellular;
    }

    public static void setNetTypeUserConfirm() {
        // This clears only the change flag; onWifi keeps tracking, so a later switch from Wi-Fi to
        // cellular raises it again.
        wifiChToCellular = false;
    }
}
