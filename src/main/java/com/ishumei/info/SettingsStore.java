package com.ishumei.info;

import android.content.ContentResolver;
import android.provider.Settings;

import com.ishumei.smantifraud.SmAntiFraud;

public class SettingsStore {
    private static final SettingsStore INSTANCE = new SettingsStore();

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    /** The value under that name in Settings.Secure, System or Global; "" when none or not readable. */
    public String getSetting(String name) {
        ContentResolver cr = SmAntiFraud.context.getContentResolver();
        try {
            String value = Settings.Secure.getString(cr, name);
            if (value == null) {
                value = Settings.System.getString(cr, name);
            }
            if (value == null) {
                value = Settings.Global.getString(cr, name);
            }
            return value == null ? "" : value;
        } catch (RuntimeException e) {
            // a key this app may not read
            return "";
        }
    }
}
