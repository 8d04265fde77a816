/*
 * Reads the first readable hardware address from the network interfaces and the total size of the
 * data partition, each on demand with nothing cached.
 */
package com.ishumei.info;

import android.os.Environment;
import android.os.StatFs;

import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkInfo {
    private static final NetworkInfo INSTANCE = new NetworkInfo();

    public static NetworkInfo getInstance() {
        return INSTANCE;
    }

    /** The first hardware address NetworkInterface lets this app read, as aa:bb:..; "" when none. */
    public String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte is printed as two lower-case hex digits with colons between
                        // them. Formatter maps a negative byte into 0..255, so (byte) 0xAB prints
                        // "ab", not "-55".
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        return "";
    }

    /** Total bytes of the data partition. */
    public Long getStorageValue() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }
}
