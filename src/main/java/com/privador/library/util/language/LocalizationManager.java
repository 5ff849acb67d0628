/*
 * Stores the app's chosen language in shared preferences under "New_Language" and applies it to a
 * Context's resource configuration. setLanguage persists the value and then rebuilds the
 * configuration, using the LocaleList path on Android N and later and the deprecated
 * updateConfiguration path before that; onAttach just forwards to it. getLanguage and
 * getPersistedData read the saved value back and fall back to a default taken from the JVM default
 * locale. The is* predicates read only Locale.getDefault(), which setLanguage also changes.
 */
package com.privador.library.util.language;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.privador.library.util.common.SharedPreUtils;

import java.util.Locale;

public class LocalizationManager {


    /**
     * @param defaultLanguage 需要设置的语言
     */
    public static Context onAttach(Context context, String defaultLanguage) {
        return setLanguage(context, defaultLanguage);
    }


    /**
     * @return 偏好设置中保存的语言, 未保存时按系统语言返回
     */
    public static String getLanguage() {
        //Locale.getDefault().toString(): en_US
        //need: en
        if (Locale.getDefault().toString().contains(Locale.ENGLISH.getLanguage())) {
            // Matching is by substring, so en_US and en_GB both fall back to "en".
            return getPersistedData(Locale.ENGLISH.getLanguage());
        } else if (Locale.getDefault().toString().contains("zh") &&
                Locale.getDefault().toString().contains("Hant")) {
            // A default such as zh_TW_#Hant falls back to Locale.TRADITIONAL_CHINESE, whose string
            // is "zh_TW".
            return getPersistedData(Locale.TRADITIONAL_CHINESE.toString());
        } else {
            return getPersistedData(Locale.getDefault().toString());
        }
    }

    /**
     * 保存传入的语言并据此修改资源配置中的语言
     *
     * @param language 需要设置的语言
     */
    public static Context setLanguage(Context context, String language) {
        SharedPreUtils.getInstance().putString("New_Language", language);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, language);
        } else {
            return updateResourcesLegacy(context, language);
        }
    }


    /**
     * @param defaultLanguage 默认语言,当偏好设置中没设置过语言时,使用该默认语言
     * @return 偏好设置中的语言, 如果没设置过, 则返回defaultLanguage
     */
    public static String getPersistedData(String defaultLanguage) {
        String newCache = SharedPreUtils.getInstance().getString("New_Language");
        // The zh_CN rewrite changes only the fallback: a default of "zh_CN" becomes "zh", which
        // updateResourcesLegacy maps back to SIMPLIFIED_CHINESE.
        if (defaultLanguage.toLowerCase().contains("zh_cn")) {
            defaultLanguage = Locale.CHINESE.toString();
        }
        // Only a null or empty lookup falls back to the default.
        if (newCache != null && !newCache.isEmpty()) {
            return newCache;
        }
        return defaultLanguage;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        // A string such as "zh_TW" is split into language and country.
        String[] parts = language.split("_");
        // For example, "zh_TW" yields Locale("zh", "TW") and "en" yields Locale("en"); any parts
        // after the second are ignored.
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
        Configuration configuration = context.getResources().getConfiguration();

        LocaleList localeList = new LocaleList(locale);
        // Setting the default LocaleList also sets Locale.getDefault() to its first locale, and
        // the is* checks read that value.
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        // This returns a new Context, and the locale takes effect only through that context; the
        // resources of the passed context are not changed on this path.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale;
        // Here the string is not split, so only a bare "zh" gets a country.
        if (language.equals("zh")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            locale = new Locale(language);
        }
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // The configuration is updated in place, so the same context is returned.
        return context;
    }

    public static boolean isEnglish() {
        String language = Locale.getDefault().getLanguage();
        return language.toLowerCase().contains(Locale.ENGLISH.getLanguage().toLowerCase());
    }

    public static boolean isTraditionalChinese() {
        String locale = Locale.getDefault().toString();
        // True when "zh_tw" or "zh_hk" appears anywhere in the lower-cased default locale string.
        return locale.toLowerCase().contains(Locale.TRADITIONAL_CHINESE.toString().toLowerCase())
                || locale.toLowerCase().contains("zh_hk");
    }

    public static boolean isSimplifiedChinese() {
        String locale = Locale.getDefault().toString();
        // True for any "zh" locale that is neither Taiwan nor Hong Kong, such as zh_CN or zh_SG.
        return locale.toLowerCase().contains(Locale.CHINESE.toString().toLowerCase()) &&
                !locale.toLowerCase().contains(Locale.TRADITIONAL_CHINESE.toString().toLowerCase()) &&
                !locale.toLowerCase().contains("zh_hk");
    }
}
