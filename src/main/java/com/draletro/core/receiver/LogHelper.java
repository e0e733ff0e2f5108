package com.draletro.core.receiver;

import com.draletro.core.common.log.VIULogger;

/**
 * Debug lines of the input path, written only while the tool receiver switched them on.
 */
public class LogHelper {

    /**
     * Volatile, so a switch from the receiver thread reaches the input threads at once.
     */
    private static volatile boolean debugLog = false;

    public static void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public static void log(String tag, String msg) {
        if (debugLog) {
            VIULogger.water(VIULogger.DEBUG, tag, msg);
        }
    }
}
