/*
 * Builds the key-to-value map for the core collection pass, served from a lazily created
 * singleton. The key strings are decoded once in the static block. collectInfo first writes fixed
 * entries into a fresh HashMap, then adds optional entries that the configured not-collect set can
 * suppress, stored raw or passed through Codec.encode depending on bit 0 of mode. Any exception
 * stops the filling and returns whatever entries were put so far.
 */
package com.ishumei.device;

import com.ishumei.info.NetworkInfo;
import com.ishumei.info.SdkInfo;
import com.ishumei.info.SensorInfo;
import com.ishumei.info.SettingsStore;
import com.ishumei.util.Codec;
import com.ishumei.util.StringDecoder;
import com.ishumei.smantifraud.SmAntiFraud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceInfoCollector implements InfoCollector {
    private static DeviceInfoCollector instance = null;
    private static String hashModeKey;
    private static String hashModeKey2;
    private static String bootKey;
    private static String sdkKey;
    private static String timeKey;
    private static String zoneKey;
    private static String platformKey;
    private static String osKey;
    private static String versionKey;
    private static String fingerprintKey;
    private static String macKey;
    private static String settingsKey;
    private static String cpuKey;
    private static String deviceKey;
    private static String sensorKey;
    private static String storageKey;
    private static String appIdKey;

    static {
        // If one decode throws, that key and every key after it stay null for the life of the
        // class.
        try {
            hashModeKey = StringDecoder.decode("8f8d96899e9c86");
            hashModeKey2 = StringDecoder.decode("8d8b868f9a");
            bootKey = StringDecoder.decode("8b9e8d989a8ba08c9b94");
            sdkKey = StringDecoder.decode("9e9d8b929e9c");
            timeKey = StringDecoder.decode("9e878f908c9a9b");
            zoneKey = StringDecoder.decode("9e96919990");
            platformKey = StringDecoder.decode("908c");
            osKey = StringDecoder.decode("96929a96");
            versionKey = StringDecoder.decode("96929a96ce");
            fingerprintKey = StringDecoder.decode("96929a96cd");
            macKey = StringDecoder.decode("9e9b969b");
            settingsKey = StringDecoder.decode("8c91");
            cpuKey = StringDecoder.decode("9e9d8b929e9c");
            deviceKey = StringDecoder.decode("8c92969b");
            sensorKey = StringDecoder.decode("919a8b");
            storageKey = StringDecoder.decode("9d90908b");
            appIdKey = StringDecoder.decode("9e8f8fb69b");
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Checks twice so that only the first callers contend for the class lock. The inner check
     * stops two threads that both saw null from each building an instance.
     */
    public static DeviceInfoCollector getInstance() {
        if (DeviceInfoCollector.instance == null) {
            synchronized (DeviceInfoCollector.class) {
                if (DeviceInfoCollector.instance == null) {
                    DeviceInfoCollector.instance = new DeviceInfoCollector();
                }
            }
        }
        return DeviceInfoCollector.instance;
    }

    @Override
    public Map<String, Object> collectInfo(int mode) {
        Map<String, Object> map = new HashMap<>();
        try {
            Set<String> notCollectSet = SmAntiFraud.option.getNotCollect();
            // A null option set is replaced with an empty one, so the contains checks below need
            // no null guard.
            if (notCollectSet == null) {
                notCollectSet = Collections.emptySet();
            }

            // These five entries are written whatever the not-collect set holds.
            map.put(hashModeKey2, "core");
            // Example: mode 3 has bit 0 set, so this entry is "md5" and the encoded branch runs;
            // mode 2 gives "none" and raw values.
            map.put(hashModeKey, ((mode & 1) == 1) ? "md5": "none");
            map.put(platformKey, "android");
            map.put(appIdKey, SmAntiFraud.option.getAppId());
            map.put(deviceKey, DeviceProfile.getInstance().getDeviceInfo());

            // bit 0 of mode: store encoded values instead of raw ones
            if ((mode & 1) == 1) {
                // An excluded entry is left out entirely rather than stored as null.
                if (!notCollectSet.contains(macKey)) {
                    map.put(macKey, Codec.encode(NetworkInfo.getInstance().getMacAddress()));
                }
                if (!notCollectSet.contains(settingsKey)) {
                    map.put(settingsKey, Codec.encode(
                            SettingsStore.getInstance().getSetting(StringDecoder.decode("8d90d18c9a8d969e939190"))));
                }
                if (!notCollectSet.contains(cpuKey)) {
                    map.put(cpuKey, Codec.encode(SensorInfo.getInstance().getCpuInfo()));
                }
                if (!notCollectSet.contains(sdkKey)) {
                    map.put(sdkKey, Codec.encode(SdkInfo.getInstance().getVersion()));
                }
                if (!notCollectSet.contains(sensorKey)) {
                    List<String> sensorList = SensorInfo.getInstance().getSensorList();
                    // A null sensor list is recorded as the string "null" instead of being
                    // omitted, so the key is present whenever sensors are not excluded.
                    if (sensorList != null) {
                        // Encodes each element in order into a new list of the same size, leaving
                        // the source list unchanged.
                        List<String> encodedList = new ArrayList<>(sensorList.size());
                        for (String sensor: sensorList) {
                            encodedList.add(Codec.encode(sensor));
                        }
                        map.put(sensorKey, encodedList);
                    } else {
                        map.put(sensorKey, "null");
                    }
                }
            } else {
                if (!notCollectSet.contains(macKey)) {
                    map.put(macKey, NetworkInfo.getInstance().getMacAddress());
                }
                if (!notCollectSet.contains(settingsKey)) {
                    map.put(settingsKey, SettingsStore.getInstance().getSetting(StringDecoder.decode("8d90d18c9a8d969e939190")));
                }
                if (!notCollectSet.contains(cpuKey)) {
                    map.put(cpuKey, SensorInfo.getInstance().getCpuInfo());
                }
                if (!notCollectSet.contains(sdkKey)) {
                    map.put(sdkKey, SdkInfo.getInstance().getVersion());
                }
                if (!notCollectSet.contains(sensorKey)) {
                    List<String> sensorList = SensorInfo.getInstance().getSensorList();
                    if (sensorList != null) {
                        // The raw branch stores the returned list itself rather than a copy.
                        map.put(sensorKey, sensorList);
                    } else {
                        map.put(sensorKey, "null");
                    }
                }
            }

            // Not checked against the not-collect set, and reached only if nothing above threw.
            map.put(storageKey, NetworkInfo.getInstance().getStorageValue());
        } catch (Exception ignored) {
        }

        // Never null: on an exception the caller receives the partially filled map.
        return map;
    }
}
