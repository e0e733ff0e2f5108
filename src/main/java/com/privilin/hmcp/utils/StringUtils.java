package com.privilin.hmcp.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern SPECIAL_CHARS = Pattern.compile("\\t|\\r|\\n");

    public static String encodeToBase64String(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Drops tabs and line breaks, which the meta-info JSON texts may carry.
     */
    public static String replaceSpecialStr(String text) {
        if (text == null) {
            return null;
        }
        return SPECIAL_CHARS.matcher(text).replaceAll("");
    }

    /**
     * Fills the first %s placeholder of a tip text with value.
     */
    public static String replaceString(String text, String value) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.replaceFirst("%s", value == null ? "" : value);
    }
}
