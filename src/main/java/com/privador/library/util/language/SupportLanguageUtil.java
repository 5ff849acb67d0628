package com.privador.library.util.language;

import android.content.Context;
import android.text.TextUtils;

import com.privador.library.util.common.SharedPreUtils;

import java.util.Locale;

/**
 * The app's language: the one chosen in the app (saved by LocalizationManager as "New_Language"),
 * else the system's.
 */
public class SupportLanguageUtil {

    private static final String KEY_LANGUAGE = "New_Language";

    /** True when a language was chosen in the app. */
    public static boolean isSettingLanguage(Context context) {
        return !TextUtils.isEmpty(SharedPreUtils.getInstance().getString(KEY_LANGUAGE));
    }

    /** The chosen language, e.g. "ar" or "zh_TW", else the system locale, e.g. "en_US". */
    public static String getAppLanguage(Context context) {
        String saved = SharedPreUtils.getInstance().getString(KEY_LANGUAGE);
        return TextUtils.isEmpty(saved) ? Locale.getDefault().toString() : saved;
    }

    /** The language code the server takes as "la": en, ar, zh-TW (traditional) or zh. */
    public static String getAppAliasLanguage(Context context) {
        String language = getAppLanguage(context).toLowerCase(Locale.ENGLISH);
        if (language.startsWith("zh")) {
            return language.contains("tw") || language.contains("hk") || language.contains("hant") ? "zh-TW" : "zh";
        }
        int cut = language.indexOf('_');
        return cut > 0 ? language.substring(0, cut) : language;
    }

    public static boolean isEnglishLng(Context context) {
        return getAppAliasLanguage(context).equals("en");
    }

    /** Adds la=&lt;language&gt; to a page URL, keeping its other parameters and fragment. */
    public static String urlAddLanguageParam(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        return url + (url.contains("?") ? "&" : "?") + "la=" + getAppAliasLanguage(context) + fragment;
    }
}
