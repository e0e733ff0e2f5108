package com.draletro.lpestimate.util;

public class StringMatchUtil {

    /**
     * True when the text starts with the pattern, ignoring case, so "30fps.h264" matches "30fps".
     */
    public static boolean matches(String text, String pattern) {
        // A case-insensitive prefix test. An empty pattern matches any non-null text, a pattern
        // longer than the text never matches, and a null on either side gives false.
        return text != null && pattern != null && text.regionMatches(true, 0, pattern, 0, pattern.length());
    }
}
