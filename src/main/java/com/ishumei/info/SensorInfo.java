/*
 * Describes the processor and lists sensor names. The CPU text comes from /proc/cpuinfo, with
 * Build.HARDWARE as fallback. The sensor list reads SmAntiFraud.context, so that field must be set
 * first.
 */
package com.ishumei.info;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.ishumei.smantifraud.SmAntiFraud;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SensorInfo {
    private static final SensorInfo INSTANCE = new SensorInfo();

    public static SensorInfo getInstance() {
        return INSTANCE;
    }

    /** The CPU model (from /proc/cpuinfo, else Build.HARDWARE) and the number of cores. */
    public String getCpuInfo() {
        String model = Build.HARDWARE;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // The match is by prefix, and the loop stops at the first hit, so repeated
                // per-core lines are ignored. For example, "model name : ARMv8 Processor" on eight
                // cores yields "ARMv8 Processor,8".
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    model = line.substring(line.indexOf(':') + 1).trim();
                    break;
                }
            }
        } catch (IOException e) {
            // not readable: keep Build.HARDWARE
        }
        return model + "," + Runtime.getRuntime().availableProcessors();
    }

    /** The names of the device's sensors; null without a sensor service. */
    public List<String> getSensorList() {
        SensorManager manager = (SensorManager) SmAntiFraud.context.getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) {
            return null;
        }
        // An empty list means the service reports no sensors, which callers can tell apart from
        // the null returned when there is no service.
        List<String> names = new ArrayList<>();
        for (Sensor sensor : manager.getSensorList(Sensor.TYPE_ALL)) {
            names.add(sensor.getName());
        }
        return names;
    }
}
