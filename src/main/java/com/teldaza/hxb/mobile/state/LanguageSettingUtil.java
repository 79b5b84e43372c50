/*
 * Works out the app language from the stored user locale, using the system language when the
 * stored value is "auto", and applies it to a Context's resources. init must run before get, which
 * otherwise throws. Saving delegates to SPreference. refreshLanguage updates the configuration
 * only when the current language differs from the resolved one.
 */
package com.teldaza.hxb.mobile.state;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageSettingUtil {


    private static LanguageSettingUtil instance;

    private LanguageSettingUtil() {

    }

    /**
     * Throws until init has created the singleton.
     */
    public static LanguageSettingUtil get() {
        if (instance == null)
            throw new IllegalStateException("language setting not initialized yet");
        return instance;
    }

    public static String getSystemLanguage() {
        String language;
        //android 7.0及以上获取方式改变
        if (Build.VERSION.SDK_INT >= 24) {
            language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            language = Resources.getSystem().getConfiguration().locale.getLanguage();
        }
        return language;
    }

    /**
     * A second call keeps the existing instance.
     */
    public static void init() {
        if (instance == null)
            instance = new LanguageSettingUtil();
    }

    private Configuration getUpdatedLocaleConfig(String language, Context context) {
        // Changes the Configuration object returned by the resources in place and returns that
        // same object.
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = getLocale(language);
        configuration.locale = locale;

        return configuration;
    }

    public String getLanguage(Context context) {
        String language = SPreference.getUserLocale(context);
        // SPreference returns "auto" when nothing is stored, so a first run on a device set to
        // German resolves to "de".
        if (TextUtils.equals(language, "auto")) {
            if (Build.VERSION.SDK_INT >= 24) {
                language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                language = Resources.getSystem().getConfiguration().locale.getLanguage();
            }
        }
        return language;
    }

    public String getCountry(Context context) {
        // The locale is built from a language alone, so its country is always an empty string.
        return getLocale(context).getCountry();
    }

    public Locale getLocale(Context context) {
        return getLocale(getLanguage(context));
    }

    public Locale getLocale(String language) {
        Locale locale = new Locale(language);
        // Side effect: every lookup also replaces the JVM-wide default locale.
        Locale.setDefault(locale);
        return locale;
    }

    public void refreshLanguage(Context context) {
        String language = getLanguage(context);
        Resources resources = context.getResources();
        // Compares language codes only. With "en" stored and "en" already active, the
        // configuration is left alone.
        if (!TextUtils.equals(resources.getConfiguration().locale.getLanguage(), language)) {
            Configuration configuration = getUpdatedLocaleConfig(language, context);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    public void saveLanguage(String language, Context context) {
        SPreference.setUserLocale(language, context);
    }

}
