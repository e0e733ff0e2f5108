/*
 * Keeps one report of language and time-zone settings and sends it as JSON through CountlyUtil
 * under a fixed event id. The instance is created when the class loads, and its constructor reads
 * from Language, so Language's static setup runs first. report() refreshes the time zone,
 * language, level and system locale before logging and sending. The default language, version name
 * and supported set stay as they were at construction.
 */
package com.privilin.hmcp.beans;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

public class LanguageReport {

    private static final String TAG = "LanguageReport";
    public String timeZone;
    public String language;
    public int languageConfigLevel;
    public final String sdkDefaultLanguage;
    public String systemLanguage;
    public final String versionName;
    public final HashSet<String> supportedLanguageConfigSet;
    public boolean isPlayBy211;
    private static LanguageReport sInstance = new LanguageReport();

    private LanguageReport() {
        // Short display name of the default time zone, in standard time rather than daylight time,
        // written in US English.
        timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
        language = Language.getCurrentLanguage().getConfig();
        languageConfigLevel = Language.getCurrentLanguageConfigLevel();
        sdkDefaultLanguage = Language.getDefaultLanguage().getConfig();
        systemLanguage = Locale.getDefault().toString();
        versionName = "master-7.28-adacd5da";
        // Holds Language's own static set, not a copy, so later changes to that set appear in
        // every report.
        supportedLanguageConfigSet = Language.getSupportedLanguageConfigSet();
        isPlayBy211 = true;
    }

    public static LanguageReport getInstance() {
        return sInstance;
    }

    @Override
    public String toString() {
        return JsonUtil.toJsonString(this);
    }

    /**
     * Returns this so calls can chain, as in getInstance().updateIsPlayBy211(false).report().
     */
    public LanguageReport updateIsPlayBy211(boolean isPlayBy211) {
        this.isPlayBy211 = isPlayBy211;
        return this;
    }

    public void report() {
        timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
        language = Language.getCurrentLanguage().getConfig();
        languageConfigLevel = Language.getCurrentLanguageConfigLevel();
        systemLanguage = Locale.getDefault().toString();
        LogUtils.d(TAG, "report " + this);
        // The event payload is the JSON produced by toString, taken after the fields above have
        // been refreshed.
        CountlyUtil.recordEvent(LANGUAGE_REPORT_ID, toString());
    }

    public static final String LANGUAGE_REPORT_ID = "15488";
}
