package com.draletro.lite.play.util;

public class StringUtil {

    /**
     * Two nulls count as equal; a null never equals a non-null string.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
