/*
 * Builds, once in a static initializer, the list of languages the SDK supports from build config
 * values, and resolves a config string such as "zh_CN" to one of those entries. Resolution tries
 * the exact config first, then language plus "_" plus country rebuilt from a split, then any entry
 * whose config contains the language part, and returns the first hit in list order. The current
 * language and its config level come from a language manager instance. The supported list and
 * config set are shared static state, handed out without copying.
 */
package com.privilin.hmcp.beans;

import android.text.TextUtils;

import com.privilin.hmcp.BuildConfig;
import com.privilin.hmcp.language.AbsLanguageManager;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

public class Language {

    public static final String LANGUAGE_CONFIG = "language_config";
    private static final String TAG = "Language";
    private final String mName;
    private final String mConfig;
    private final Locale mLocale;
    /**
     * Filled only by the static block. List order matters, because every lookup returns the first
     * matching entry.
     */
    private static final ArrayList<Language> SUPPORTED_LANGUAGES = new ArrayList<>();
    private static final AbsLanguageManager LANGUAGE_MANAGER = new AbsLanguageManager() {
    };

    private static final HashSet<String> SUPPORTED_LANGUAGE_CONFIG_SET = new HashSet<>();

    static {
        //init supportedLanguage
        if (BuildConfig.SUPPORT_LANGUAGE_CONFIG_ARRAY != null && BuildConfig.SUPPORT_LANGUAGE_CONFIG_ARRAY.length < 1) {
            if (TextUtils.equals(getAmericanEnglishConfig(), BuildConfig.SDK_DEFAULT_LANGUAGE)) {
                //支持英语
                SUPPORTED_LANGUAGES.add(new Language(Locale.US.getDisplayName(Locale.US), getAmericanEnglishConfig(), Locale.US));
            } else {
                LogUtils.d(TAG, "BuildConfig.SDK_DEFAULT_LANGUAGE "
                        + BuildConfig.SDK_DEFAULT_LANGUAGE
                        + " , BuildConfig.SUPPORT_LANGUAGE_CONFIG_ARRAY "
                        + JsonUtil.toJsonString(BuildConfig.SUPPORT_LANGUAGE_CONFIG_ARRAY));
            }
        } else {
            SUPPORTED_LANGUAGES.add(new Language(Locale.US.getDisplayName(Locale.US), getAmericanEnglishConfig(), Locale.US));
        }
        LogUtils.d(TAG, "BuildConfig.SDK_DEFAULT_LANGUAGE "
                + BuildConfig.SDK_DEFAULT_LANGUAGE
                + " , BuildConfig.SUPPORT_LANGUAGE_CONFIG_ARRAY "
                + JsonUtil.toJsonString(BuildConfig.SUPPORT_LANGUAGE_CONFIG_ARRAY));
        // zh_CN is always included; the set drops duplicates, for example when the build array
        // also lists zh_CN.
        SUPPORTED_LANGUAGE_CONFIG_SET.add(getSimplifiedChineseConfig());
        Collections.addAll(SUPPORTED_LANGUAGE_CONFIG_SET, BuildConfig.SUPPORT_LANGUAGE_CONFIG_ARRAY);
        // HashSet iteration order is unspecified, so the entries after en_US need not follow the
        // order of the build array.
        for (String config : SUPPORTED_LANGUAGE_CONFIG_SET) {
            if (TextUtils.isEmpty(config)) {
                continue;
            }
            // Runs the lookup against the list built so far, fuzzy step included. With en_US
            // already listed, "en_GB" resolves to en_US and is skipped, so a config whose language
            // part already appears inside a listed config is not added.
            if (SUPPORTED_LANGUAGES.contains(getLanguageByConfig(config))) {
                continue;
            }
            String[] languageAndCountry = config.split("_");
            if (languageAndCountry == null) {
                LogUtils.d(TAG, "languageAndCountry == null,continue");
                continue;
            }
            String language = languageAndCountry[0];
            // "zh_CN" gives language "zh" and country "CN". A config that splits into three parts,
            // such as "x_y_z", gets an empty country, because only an exact two-part split sets
            // one.
            String country = languageAndCountry.length == 2 ? languageAndCountry[1] : "";
            LogUtils.d(TAG, " languageAndCountry " + JsonUtil.toJsonString(languageAndCountry));
            Locale locale = new Locale(language, country);
            // The display name is rendered in the language's own locale.
            Language supportedLanguage = new Language(locale.getDisplayName(locale), config, locale);
            LogUtils.d(TAG, "static init SupportedLanguages by BuildConfig.SUPPORT_LANGUAGE_CONFIG_ARRAY " + supportedLanguage);
            SUPPORTED_LANGUAGES.add(supportedLanguage);
        }
        LogUtils.d(TAG, "static init SupportedLanguages " + JsonUtil.toJsonString(SUPPORTED_LANGUAGES));
    }

    /**
     * Private, so the static block is the only place entries are created.
     */
    private Language(String name, String config, Locale locale) {
        mName = name;
        mConfig = config;
        mLocale = locale;
    }

    public String getName() {
        return mName;
    }

    public String getConfig() {
        return mConfig;
    }

    public Locale getLocale() {
        return mLocale;
    }

    @Override
    public String toString() {
        return "Language{" +
                "name='" + mName + '\'' +
                ", config='" + mConfig + '\'' +
                ", Locale=" + mLocale +
                '}';
    }

    /**
     * Returns the static list itself, so any change a caller makes is seen by every later lookup.
     */
    public static ArrayList<Language> getSupportedLanguages() {
        return SUPPORTED_LANGUAGES;
    }

    /**
     * If zh_CN was skipped during init because another config containing "zh" came first, that
     * other entry is returned instead.
     */
    public static Language getDefaultLanguage() {
        return getLanguageByConfig(getSimplifiedChineseConfig());
    }

    /**
     * Any config that passes an exact check also contains its own language part, so the result is
     * true exactly when some supported config contains that part. For example, "US" returns true
     * through "en_US".
     */
    public static boolean isSupportConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        boolean hasExactConfig = false;
        for (Language item : getSupportedLanguages()) {
            if (TextUtils.equals(item.mConfig, config)) {
                LogUtils.d(TAG, config + " is exact match");
                hasExactConfig = true;
                break;
            }
        }
        String[] languageAndCountry = config.split("_");
        // A string made only of underscores, such as "_", splits into an empty array because Java
        // drops trailing empty strings; this guard catches that.
        if (languageAndCountry == null || languageAndCountry.length < 1) {
            LogUtils.d(TAG, config + " split end is empty or null,return " + hasExactConfig);
            return hasExactConfig;
        }
        String language = languageAndCountry[0];
        String country = languageAndCountry.length > 1 ? languageAndCountry[1] : "";

        for (Language item : getSupportedLanguages()) {
            if (TextUtils.equals(item.mConfig, language + "_" + country)) {
                LogUtils.d(TAG, config + " is exact match");
                hasExactConfig = true;
                break;
            }
        }
        // String.contains matches the language part anywhere in the config, not only as its
        // prefix.
        for (Language item : getSupportedLanguages()) {
            if (item.mConfig.contains(language)) {
                LogUtils.d(TAG, config + " is fuzzy match");
                return true;
            }
        }
        return hasExactConfig;
    }

    /**
     * Uses the same three stages as isSupportConfig but returns the entry that matched. Returns
     * null when the config is empty or unsupported.
     */
    public static Language getLanguageByConfig(String config) {
        if (isSupportConfig(config)) {
            String[] languageAndCountry = config.split("_");
            String language = languageAndCountry[0];
            String country = languageAndCountry.length > 1 ? languageAndCountry[1] : "";
            for (Language item : getSupportedLanguages()) {
                if (TextUtils.equals(item.mConfig, config)) {
                    LogUtils.d(TAG, config + " is matched");
                    return item;
                }
            }
            for (Language item : getSupportedLanguages()) {
                if (TextUtils.equals(item.mConfig, language + "_" + country)) {
                    LogUtils.d(TAG, config + " is matched by " + language + "_" + country);
                    return item;
                }
            }
            for (Language item : getSupportedLanguages()) {
                if (item.mConfig.contains(language)) {
                    LogUtils.d(TAG, config + " is fuzzy matched by " + language);
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Delegates to the manager instance created above as a subclass that overrides nothing.
     */
    public static Language getCurrentLanguage() {
        return LANGUAGE_MANAGER.getCurrentLanguage();
    }

    public static int getCurrentLanguageConfigLevel() {
        return LANGUAGE_MANAGER.getCurrentLanguageConfigLevel();
    }

    public static HashSet<String> getSupportedLanguageConfigSet() {
        return SUPPORTED_LANGUAGE_CONFIG_SET;
    }

    public static String getAmericanEnglishConfig() {
        return "en_US";
    }

    public static String getSimplifiedChineseConfig() {
        return "zh_CN";
    }

}
