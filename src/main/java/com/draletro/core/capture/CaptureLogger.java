package com.draletro.core.capture;

import com.draletro.core.common.log.VIULogger;

/**
 * Log lines of the camera upstream, all under one tag prefix.
 */
public class CaptureLogger {

    private static final String PREFIX = "Capture_";

    public static void debug(String tag, String msg) {
        // The tag gains the prefix, so "CameraCapturerFactory" logs as
        // "Capture_CameraCapturerFactory".
        VIULogger.water(VIULogger.DEBUG, PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        VIULogger.water(VIULogger.ERROR, PREFIX + tag, msg);
    }
}
