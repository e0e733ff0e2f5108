package com.draletro.lpestimate.util;

import android.util.Log;

/**
 * Log helper of the estimate module; every line goes to logcat under an "lpestimate-" tag.
 */
public class Logger {
    /**
     * Prepended to every tag, so filtering logcat by this prefix shows the whole module.
     */
    private static final String PREFIX = "lpestimate-";

    /**
     * log and debug both write at DEBUG; info and i both write at INFO.
     */
    public static void log(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }
}
