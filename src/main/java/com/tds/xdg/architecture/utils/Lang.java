/*
 * Defines integer codes for the languages the SDK supports and converts between those codes, Java
 * Locales, language_COUNTRY strings such as "zh_CN", and short codes such as "cn". Every converter
 * falls back to English for unknown input: createLocale gives Locale.US, langToSimpleLocal gives
 * "en", getLangType gives EN, and langDefToLocale gives "en_US".
 */
package com.tds.xdg.architecture.utils;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * 所有在TDS sdk中支持的语言类型
 */
public abstract class Lang {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            ZH_CN, ZH_TW, EN, TH,
            ID, KR, JP, DE,
            FR, PT, ES, TR,
            RU
    })
    public @interface Type {
    }

    public static final int ZH_CN = 0x0;  //中文简体
    public static final int ZH_TW = 0x1;  //中文繁体
    public static final int EN = 0x2;  //英文
    public static final int TH = 0x3;  //泰文
    public static final int ID = 0x4;  //印尼文
    public static final int KR = 0x5;  //韩语
    public static final int JP = 0x6;  //日语
    public static final int DE = 0x7;  //德语
    public static final int FR = 0x8; // 法语
    public static final int PT = 0x9; // 葡萄牙语
    public static final int ES = 0xA; //西班牙语
    public static final int TR = 0xB; //土耳其语
    public static final int RU = 0xC; //俄罗斯语

    /**
     * EN has no branch of its own and reaches Locale.US through the final else, as does any
     * unlisted value.
     */
    public static Locale createLocale(@Type int type) {
        Locale locale;

        if (type == ZH_CN) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (type == ZH_TW) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (type == ID) {
            // "in" is Java's legacy language code for Indonesian, which matches the "in_ID"
            // strings used below.
            locale = new Locale("in");

        } else if (type == TH) {
            locale = new Locale("th");
        } else if (type == KR) {
            locale = Locale.KOREAN;

        } else if (type == JP) {
            locale = Locale.JAPANESE;

        } else if (type == DE) {
            locale = Locale.GERMAN;
        } else if (type == FR) {
            locale = Locale.FRENCH;
        } else if (type == PT) {
            locale = new Locale("pt");
        } else if (type == ES) {
            locale = new Locale("es");
        } else if (type == TR) {
            locale = new Locale("tr");
        } else if (type == RU) {
            locale = new Locale("ru");
        } else {
            locale = Locale.US;
        }

        return locale;
    }

    /**
     * Matches exact, case-sensitive language_COUNTRY strings, and a null argument throws
     * NullPointerException. The short forms are mixed: Korean and Japanese give "ko" and "ja",
     * while the Chinese variants give "cn" and "tw". Any other input, such as "en_GB" or "zh_HK",
     * yields "en".
     */
    public static String langToSimpleLocal(String localeStr) {
        if (localeStr.equals("zh_CN")) return "cn";
        else if (localeStr.equals("zh_TW")) return "tw";
        else if (localeStr.equals("in_ID")) return "id";
        else if (localeStr.equals("th_TH")) return "th";
        else if (localeStr.equals("ko_KR")) return "ko";
        else if (localeStr.equals("ja_JP")) return "ja";
        else if (localeStr.equals("de_DE")) return "de";
        else if (localeStr.equals("fr_FR")) return "fr";
        else if (localeStr.equals("pt_PT")) return "pt";
        else if (localeStr.equals("es_ES")) return "es";
        else if (localeStr.equals("tr_TR")) return "tr";
        else if (localeStr.equals("ru_RU")) return "ru";
        else return "en";
    }

    /**
     * Inverse of langDefToLocale: getLangType(langDefToLocale(t)) equals t for every listed code,
     * and EN round-trips because "en_US" reaches the final else.
     */
    public static @Type int getLangType(String localeStr) {
        if (localeStr.equals("zh_CN")) return ZH_CN;
        else if (localeStr.equals("zh_TW")) return ZH_TW;
        else if (localeStr.equals("in_ID")) return ID;
        else if (localeStr.equals("th_TH")) return TH;
        else if (localeStr.equals("ko_KR")) return KR;
        else if (localeStr.equals("ja_JP")) return JP;
        else if (localeStr.equals("de_DE")) return DE;
        else if (localeStr.equals("fr_FR")) return FR;
        else if (localeStr.equals("pt_PT")) return PT;
        else if (localeStr.equals("es_ES")) return ES;
        else if (localeStr.equals("tr_TR")) return TR;
        else if (localeStr.equals("ru_RU")) return RU;
        else return EN;
    }

    /**
     * Res.getLang reports the current SDK language through this method.
     */
    public static String langDefToLocale(@Type int type) {
        if (type == ZH_CN) return "zh_CN";
        else if (type == ZH_TW) return "zh_TW";
        else if (type == ID) return "in_ID";
        else if (type == TH) return "th_TH";
        else if (type == KR) return "ko_KR";
        else if (type == JP) return "ja_JP";
        else if (type == DE) return "de_DE";
        else if (type == FR) return "fr_FR";
        else if (type == PT) return "pt_PT";
        else if (type == ES) return "es_ES";
        else if (type == TR) return "tr_TR";
        else if (type == RU) return "ru_RU";
        else return "en_US";
    }
}
