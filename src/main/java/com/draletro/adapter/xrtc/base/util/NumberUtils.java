package com.draletro.adapter.xrtc.base.util;

/**
 * Lenient number conversions for stats and intent values: anything that is not a number (or a
 * numeric string) becomes 0.
 */
public class NumberUtils {

    public static int toInt(Object value) {
        if (value instanceof Number) {
            // intValue truncates and wraps: 3.9 gives 3, and a long past the int range wraps
            // around.
            return ((Number) value).intValue();
        }
        // Strings are trimmed: " 42 " gives 42, but "4.5" gives 0 because decimals are rejected.
        return value instanceof String ? parseInt((String) value) : 0;
    }

    public static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                // "12.0" gives 0, since Long.parseLong takes only whole numbers.
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    public static float toFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                // Float.parseFloat also takes forms like "1e3" (1000.0) and "NaN".
                return Float.parseFloat(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0f;
            }
        }
        return 0f;
    }

    public static int parseInt(String value) {
        // null, empty and out-of-range text such as "3000000000" all give 0.
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
