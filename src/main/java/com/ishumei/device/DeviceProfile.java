/*
 * Builds a DeviceInfo from build constants, the runtime, the default locale and time zone, display
 * metrics, settings, ActivityManager memory figures, the telephony service and the package
 * manager. It reads SmAntiFraud.context, so SmAntiFraud.create must have run first; until then the
 * first context call throws a NullPointerException. Nothing is cached, so each call reads fresh
 * values into a new object.
 */
package com.ishumei.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ishumei.smantifraud.SmAntiFraud;

import java.util.Locale;
import java.util.TimeZone;

/** The device facts the framework gives this app without further permissions. */
public class DeviceProfile {
    /**
     * Created eagerly. The class keeps no state, so one instance serves every caller.
     */
    private static final DeviceProfile INSTANCE = new DeviceProfile();

    public static DeviceProfile getInstance() {
        return INSTANCE;
    }

    public DeviceInfo getDeviceInfo() {
        Context context = SmAntiFraud.context;
        DeviceInfo info = new DeviceInfo();
        info.setPlatform("android");
        info.setOsVersion(Build.VERSION.RELEASE);
        info.setRomVersion(Build.DISPLAY);
        info.setModel(Build.MODEL);
        info.setBrand(Build.BRAND);
        info.setManufacturer(Build.MANUFACTURER);
        info.setDeviceName(Build.DEVICE);
        // The ABIs are joined in the platform's preference order, e.g. arm64-v8a then armeabi-v7a
        // gives "arm64-v8a,armeabi-v7a".
        info.setCpuAbi(TextUtils.join(",", Build.SUPPORTED_ABIS));
        info.setCores(Runtime.getRuntime().availableProcessors());
        info.setLocale(Locale.getDefault().toLanguageTag());
        info.setTimezone(TimeZone.getDefault().getID());
        // width x height in the natural order, so a turned screen gives the same value
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 2400x1080 in landscape and 1080x2400 in portrait both give "1080x2400".
        info.setScreenSize(Math.min(metrics.widthPixels, metrics.heightPixels) + "x"
                + Math.max(metrics.widthPixels, metrics.heightPixels));
        info.setScreenDpi(metrics.densityDpi);
        info.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        // totalMem is in bytes, unlike the MB figure that DeviceUtils.getTotalRAM produces.
        info.setMemorySize(memory.totalMem);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, both the carrier and the SIM operator setters are skipped.
        if (telephony != null) {
            info.setCarrier(telephony.getNetworkOperatorName());
            info.setSimOperator(telephony.getSimOperator());
        }
        // If the exception is thrown, only the app version setter is skipped and the rest of the
        // info is still returned.
        try {
            info.setAppVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // own package always present
        }
        return info;
    }
}
