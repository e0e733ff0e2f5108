package com.privilin.hmcp.utils;

import android.util.Log;

import com.privilin.hmcp.Constants;

import java.util.Locale;

/**
 * SDK log with a common tag prefix; d, i and w follow the Constants.IS_DEBUG / IS_INFO switches,
 * errors are written while Constants.IS_ERROR is on.
 */
public class LogUtils {
    private static final String SDK_TAG = "hmcp-";

    public static void d(String tag, String message) {
        if (Constants.IS_DEBUG) {
            // String.valueOf turns a null message into "null", because Log rejects a null message.
            Log.d(SDK_TAG + tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        if (Constants.IS_INFO) {
            Log.i(SDK_TAG + tag, String.valueOf(message));
        }
    }

    public static void w(String tag, String message) {
        // Warnings follow IS_INFO; they have no switch of their own.
        if (Constants.IS_INFO) {
            Log.w(SDK_TAG + tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        if (Constants.IS_ERROR) {
            Log.e(SDK_TAG + tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (Constants.IS_ERROR) {
            Log.e(SDK_TAG + tag, String.valueOf(message), throwable);
        }
    }

    /**
     * Info log with a String.format pattern.
     */
    public static void ifmt(String tag, String format, Object... args) {
        if (Constants.IS_INFO) {
            // Locale.US keeps digits and decimal points ASCII on any device locale. The pattern is
            // only formatted while IS_INFO is on, so a bad pattern throws only then.
            Log.i(SDK_TAG + tag, String.format(Locale.US, format, args));
        }
    }
}
