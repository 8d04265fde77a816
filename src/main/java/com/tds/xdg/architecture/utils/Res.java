/*
 * Looks up app resources by name and reads strings in the SDK's chosen language instead of the
 * device language. INSTANCE holds the language code stored by init. Before resolving a string,
 * getStringValue switches to a context whose configuration uses that language. The class also
 * offers resource-id lookups by resource type, screen size in pixels, and dp/px conversion.
 */
package com.tds.xdg.architecture.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

/**
 * 通过此类可以获取应用中res文件夹下的资源的id或内容
 */
public enum Res {
    INSTANCE;

    /**
     * Shared language code. It stays EN until init runs.
     */
    private int mLangType = Lang.EN;

    /**
     * The context argument is not used; only the code is stored for later string lookups.
     */
    public synchronized void init(Context context, @Lang.Type int type) {
        mLangType = type;
    }

    /**
     * Returns a language_COUNTRY string such as "zh_CN", built from the stored code.
     */
    public String getLang() {
        return Lang.langDefToLocale(mLangType);
    }

    /**
     * 获取布局id
     *
     * @param context appContext
     * @param name    布局名称
     * @return int id
     */
    public static int getLayoutId(Context context, String name) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when no resource of that name and type exists. Each lookup below
        // behaves the same way.
        return res.getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * 获取视图id
     *
     * @param context appContext
     * @param name    视图名称
     * @return int id
     */
    public static int getViewId(Context context, String name) {
        Resources res = context.getResources();
        return res.getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * 获取图片id
     *
     * @param context appContext
     * @param name    图片名称
     * @return int id
     */
    public static int getDrawable(Context context, String name) {
        Resources res = context.getResources();
        return res.getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * 获取样式id
     *
     * @param context appContext
     * @param name    样式名称
     * @return int id
     */
    public static int getStyle(Context context, String name) {
        Resources res = context.getResources();
        return res.getIdentifier(name, "style", context.getPackageName());
    }

    /**
     * 获取颜色值
     *
     * @param context appContext
     * @param name    颜色值名称
     * @return int id
     */
    public static int getColor(Context context, String name) {
        Resources res = context.getResources();
        // Returns the resource id of the colour, not the colour value itself.
        return res.getIdentifier(name, "color", context.getPackageName());
    }

    /**
     * 获取尺寸
     *
     * @param context appContext
     * @param name    尺寸名称
     * @return int id
     */
    public static int getDimen(Context context, String name) {
        Resources res = context.getResources();
        return res.getIdentifier(name, "dimen", context.getPackageName());
    }

    /**
     * 获取动画
     *
     * @param context appContext
     * @param name    动画名称
     * @return int id
     */
    public static int getAnim(Context context, String name) {
        Resources res = context.getResources();
        return res.getIdentifier(name, "anim", context.getPackageName());
    }


    /**
     * 通过字符串名称获取字符串的id
     *
     * @param context appContext
     * @param key     字符串名称
     * @return string id
     */
    private static int getStringResId(Context context, String key) {
        Resources res = context.getResources();
        return res.getIdentifier(key, "string", context.getPackageName());
    }

    /**
     * 更新context的语言环境，保证app和sdk语言一致性
     */
    private static Context updateContextLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration currentConfiguration = resources.getConfiguration();
        String language = currentConfiguration.locale.getLanguage();
        if (!language.equalsIgnoreCase(INSTANCE.getLang())) {
            // 创建一个configuration，复制原先的资源文件中配置内容，用于后续配置更改
            Configuration configuration = new Configuration(currentConfiguration);
            // Builds the locale from the stored code, so an unknown code falls back to Locale.US.
            Locale locale = Lang.createLocale(INSTANCE.mLangType); // 创建一个locale，用于设置系统语言资源
            // From Android N a configuration holds a LocaleList. Setting it to this single locale
            // makes it the only locale that resources resolve against.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 更改资源文件中对应的内容
                configuration.setLocale(locale);
                // 更改语言类型
                LocaleList localeList = new LocaleList(locale);
                // 更改语言类型
                configuration.setLocales(localeList);
            } else {
                configuration.locale = locale;
                //更新配置
                configuration.setLocale(locale);
            }
            // 通过当前的app资源文件 去创建应用程序的 Context;
            context = context.createConfigurationContext(configuration);
            //同时更新 resources
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return context;
    }

    /**
     * 通过字符串名称获取文字内容
     *
     * @param context appContext
     * @param key     文字内容的key
     * @return 文字内容
     */
    public static String getStringValue(Context context, String key) {
        String result = "";
        try {
            Context newContext = updateContextLanguage(context);
            // Both the id lookup and getString use the reconfigured context. A missing key gives
            // id 0, getString throws, and the catch logs a warning and returns the empty string.
            result = newContext.getResources().getString(getStringResId(newContext, key));
        } catch (Exception e) {
            TDSLogger.w(e.getMessage() + "(param key:" + key + ") not in " + "string" + ".xml");
        }
        return result;
    }

    /**
     * 通过字符串名称获取文字内容
     *
     * @param context appContext
     * @param key     文字内容的key
     * @param formatArgs item of key
     * @return 文字内容
     */
    public static String getStringValue(Context context, String key, Object... formatArgs) {
        String result = "";
        try {
            // The id comes from the original context, which works because resource ids are the
            // same in every configuration. Only the text, formatted with formatArgs, depends on
            // the updated context.
            result = updateContextLanguage(context).getResources().getString(getStringResId(context, key), formatArgs);
        } catch (Exception e) {
            TDSLogger.w(e.getMessage() + "(param key:" + key + ") not in " + "string" + ".xml");
        }
        return result;
    }

    public static int getScreenWidth(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.heightPixels;
    }

    /**
     * 根据手机的分辨率从dp(像素)转成为px
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5
        // + 0.5 = 28 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从px(像素)转成为dp
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding in reverse: 28 px at density 2.75 is about 10.18, plus 0.5,
        // truncated to 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
