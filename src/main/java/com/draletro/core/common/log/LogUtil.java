package com.draletro.core.common.log;

/**
 * Untagged shortcuts to VIULogger for the player and audio code.
 */
public class LogUtil {

    /**
     * All four methods use this fixed tag; only log goes through the water path at WATER level.
     */
    private static final String TAG = "LightPlay";

    public static void debug(String msg) {
        VIULogger.d(TAG, msg);
    }

    public static void info(String msg) {
        VIULogger.i(TAG, msg);
    }

    public static void error(String msg) {
        VIULogger.e(TAG, msg);
    }

    public static void log(String msg) {
        VIULogger.water(VIULogger.WATER, TAG, msg);
    }
}
