package com.draletro.core.common.log.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Small text helpers of the log package.
 */
public final class LogFormatter {

    private LogFormatter() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * This is null-safe, and two nulls are equal. Lengths are compared first to skip the string
     * copy when they differ.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a != null && b != null && a.length() == b.length()) {
            return a.toString().equals(b.toString());
        }
        return false;
    }

    /**
     * Returns an empty string for null. It also returns one for any throwable with an
     * UnknownHostException anywhere in its cause chain.
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        // Same as android.util.Log: no trace for unknown hosts, to keep offline logs short.
        Throwable t = tr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Values 2 to 7 follow the android.util.Log priorities. 8 and 9 are this SDK's own SERVER and
     * WATER levels, and anything else reads UNKNOWN.
     */
    public static String logLevel(int value) {
        switch (value) {
            case 2:
                return "VERBOSE";
            case 3:
                return "DEBUG";
            case 4:
                return "INFO";
            case 5:
                return "WARN";
            case 6:
                return "ERROR";
            case 7:
                return "ASSERT";
            case 8:
                return "SERVER";
            case 9:
                return "WATER";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * An array's own toString prints only type and hash, so arrays go through Arrays. Each
     * primitive array type needs its own overload. Any other array is an Object[] and goes through
     * deepToString, so nested arrays print too.
     */
    public static String toString(Object object) {
        if (object == null) {
            return "null";
        }
        if (!object.getClass().isArray()) {
            return object.toString();
        }
        if (object instanceof boolean[]) {
            return Arrays.toString((boolean[]) object);
        }
        if (object instanceof byte[]) {
            return Arrays.toString((byte[]) object);
        }
        if (object instanceof char[]) {
            return Arrays.toString((char[]) object);
        }
        if (object instanceof short[]) {
            return Arrays.toString((short[]) object);
        }
        if (object instanceof int[]) {
            return Arrays.toString((int[]) object);
        }
        if (object instanceof long[]) {
            return Arrays.toString((long[]) object);
        }
        if (object instanceof float[]) {
            return Arrays.toString((float[]) object);
        }
        if (object instanceof double[]) {
            return Arrays.toString((double[]) object);
        }
        return Arrays.deepToString((Object[]) object);
    }

    /**
     * Throws a NullPointerException without a message.
     */
    public static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
