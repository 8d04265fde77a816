package com.zenlelix;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class XDApkTool {

    /** The key/values of the named properties file among the app's assets; empty when it cannot be read. */
    public static Map<String, String> getMap(Context context, String name) {
        Map<String, String> map = new TreeMap<String, String>();
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(name)) {
            properties.load(in);
        } catch (IOException e) {
            Log.e("XDApkTool", "getMap " + name + ": " + e.getMessage());
        }
        for (String key : properties.stringPropertyNames()) {
            map.put(key, properties.getProperty(key));
        }
        return map;
    }
}
