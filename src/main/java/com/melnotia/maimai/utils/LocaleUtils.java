/*
 * Decides the app's locale and applies it to a Context. init() records the system locale and picks
 * the current one from the saved "lang" preference, falling back to a language derived from the
 * system's. setLanguage() saves a new choice. applyLocale() pushes the current locale into a
 * Context and the JVM defaults. init() must run first, since the other methods read the locales it
 * sets.
 */
package com.melnotia.maimai.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import com.melnotia.maimai.common.app.AppContext;

import java.util.Locale;

public class LocaleUtils {
    public static final String ENGLISH = "en";
    public static final String ARABIC = "ar", INDONESIAN = "in", TURKISH = "tr";
    private static Locale systemLocale;
    private static Locale currentLocale;

    private LocaleUtils() {
    }

    public static void init(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            systemLocale = new Locale(config.getLocales().get(0).getLanguage(), config.getLocales().get(0).getCountry());
        } else {
            systemLocale = new Locale(config.locale.getLanguage(), config.locale.getCountry());
        }
        // When nothing is saved, the language is "ar", "in" or "tr" if the system language starts
        // with that code, otherwise "en". For example, system fr_FR gives lang "en" and current
        // locale en_FR.
        String lang = PreferenceUtils.getString(context, "lang", !systemLocale.getLanguage().toLowerCase().startsWith(ARABIC) ? systemLocale.getLanguage().toLowerCase().startsWith(INDONESIAN) ? INDONESIAN : systemLocale.getLanguage().toLowerCase().startsWith(TURKISH) ? TURKISH : ENGLISH : ARABIC);
        currentLocale = new Locale(lang, systemLocale.getCountry());
    }

    public static void setLanguage(String lang) {
        PreferenceUtils.putString(AppContext.getInstance(), "lang", lang);
        currentLocale = new Locale(lang, systemLocale.getCountry());
    }

    public static Locale getCurrentLocale() {
        return currentLocale;
    }

    public static Locale getSystemLocale() {
        return systemLocale;
    }

    public static Context applyLocale(Context context) {
        // From Android N the updated configuration goes into a new Context, which the caller must
        // use. Older versions update the given Context's resources in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration config = context.getResources().getConfiguration();
            config.setLocale(currentLocale);
            LocaleList localeList = new LocaleList(currentLocale);
            LocaleList.setDefault(localeList);
            Locale.setDefault(currentLocale);
            config.setLocales(localeList);
            context = context.createConfigurationContext(config);
        } else {
            Configuration config = context.getResources().getConfiguration();
            config.setLocale(currentLocale);
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            Locale.setDefault(currentLocale);
        }
        return context;
    }
}
