package com.tds.xdg.architecture.utils;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device facts sent with a report: CPU, memory, OS, brand and screen size.
 */
public class DeviceUtils {

    /** The processor name from /proc/cpuinfo, or Build.HARDWARE when it names none. */
    public static String getCpuInfo() {
        String cpu = procValue("/proc/cpuinfo", "Hardware", "model name", "Processor");
        return cpu.isEmpty() ? Build.HARDWARE : cpu;
    }

    public static String getDeviceName() {
        return Build.BRAND;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Width x height of the whole display in pixels. */
    public static String getScreenResolution(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** Total memory in MB from /proc/meminfo, or "" when it cannot be read. */
    public static String getTotalRAM() {
        String total = procValue("/proc/meminfo", "MemTotal");
        return total.isEmpty() ? "" : Long.parseLong(total.replaceAll("\\D", "")) / 1024 + "MB";
    }

    /** The value after ':' of the first line whose name is one of the keys; "" when none. */
    private static String procValue(String file, String... keys) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim();
                for (String key : keys) {
                    if (key.equals(name)) {
                        return line.substring(colon + 1).trim();
                    }
                }
            }
        } catch (IOException e) {
            TDSLogger.e(e.getMessage());
        }
        return "";
    }
}
