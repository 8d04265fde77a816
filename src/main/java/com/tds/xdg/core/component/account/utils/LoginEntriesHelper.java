package com.tds.xdg.core.component.account.utils;

import com.tds.xdg.architecture.entity.FacebookToken;
import com.tds.xdg.architecture.entity.GoogleToken;
import com.tds.xdg.architecture.entity.GuestToken;
import com.tds.xdg.architecture.entity.TDSConfig;
import com.tds.xdg.architecture.entity.Token;

import java.util.List;

/**
 * The login entries the SDK supports: names as the config writes them (matched ignoring case),
 * their sign-in types and token classes. Anything else throws IllegalArgumentException.
 */
public class LoginEntriesHelper {
    private static final String[] NAMES = {"Google", "Facebook", "Guest"};
    private static final int[] TYPES = {3, 4, 7};
    private static final Class<?>[] TOKEN_CLASSES = {GoogleToken.class, FacebookToken.class, GuestToken.class};

    public static int getLoginEntryType(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) {
                return TYPES[i];
            }
        }
        throw new IllegalArgumentException("unsupported login entry: " + name);
    }

    public static String getLoginEntryNameByType(int type) {
        return NAMES[indexOf(type)];
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Token> getLoginEntryClassType(int type) {
        return (Class<? extends Token>) TOKEN_CLASSES[indexOf(type)];
    }

    /** The bind_entries_config item of that entry, or null when the config has none. */
    public static TDSConfig.BindEntriesConfig getLoginEntryConfig(String name, List<TDSConfig.BindEntriesConfig> configs) {
        if (configs != null) {
            for (TDSConfig.BindEntriesConfig config : configs) {
                if (name.equalsIgnoreCase(config.entryName)) {
                    return config;
                }
            }
        }
        return null;
    }

    /** A guest may delete its account when the Guest item of bind_entries_config has can_unbind 1. */
    public static boolean isGuestConfigurationCanDeleteAccount(List<TDSConfig.BindEntriesConfig> configs) {
        TDSConfig.BindEntriesConfig guest = getLoginEntryConfig(NAMES[2], configs);
        return guest != null && guest.canUnBind == 1;
    }

    private static int indexOf(int type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                return i;
            }
        }
        throw new IllegalArgumentException("unsupported login type: " + type);
    }
}
