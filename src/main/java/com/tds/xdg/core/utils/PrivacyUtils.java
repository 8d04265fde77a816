/*
 * Records and checks each user's agreement: claimPrivacy stores one joined string under the user
 * id in the "tds_privacy" preferences, and needPopPrivacyDialog rebuilds that string and compares.
 */
package com.tds.xdg.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tds.xdg.account.TDSGlobalAccountComponent;

/**
 * A user's agreement is kept per user id together with the region and terms URLs it was given
 * for; other URLs ask again.
 */
public class PrivacyUtils {

    public static boolean needPopPrivacyDialog(long userId, String region, String termUrl, String agreementUrl, String californiaPrivacyUrl) {
        String claimed = preferences().getString(String.valueOf(userId), null);
        // A user with nothing stored gives null, which never equals the joined string, so the
        // dialog is due.
        return !claim(region, termUrl, agreementUrl, californiaPrivacyUrl).equals(claimed);
    }

    public static void claimPrivacy(long userId, String region, String termUrl, String agreementUrl, String californiaPrivacyUrl) {
        preferences().edit().putString(String.valueOf(userId),
                claim(region, termUrl, agreementUrl, californiaPrivacyUrl)).apply();
    }

    /**
     * For example, ("us", "t", "a", "c") gives "us|t|a|c".
     */
    private static String claim(String... values) {
        return TextUtils.join("|", values);
    }

    private static SharedPreferences preferences() {
        return TDSGlobalAccountComponent.INSTANCE.getComponentConfig().context()
                .getSharedPreferences("tds_privacy", Context.MODE_PRIVATE);
    }
}
