/*
 * Routes tagged log messages to a LogListener when one is set, otherwise to VIULogger under the
 * tag X-RTC. Each public method adds its level and formats the message as the bracketed tag, two
 * spaces, then the content.
 */
package com.draletro.adapter.xrtc.base.util;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.limelight.lightstream.LogListener;

public class XRtcLog {
    /**
     * While null, every message goes to VIULogger instead.
     */
    private static LogListener listener;

    // Logging is always enabled
    private static class LogSwitch {
        static boolean isEnabled() {
            return true;
        }
    }

    private static String formatMessage(String tag, String content) {
        return "[" + tag + "]  " + content;
    }

    private static void log(int level, String tag, String content) {
        // Copied to a local so the null check and the call use the same reference.
        LogListener logListener = listener;
        String msg = formatMessage(tag, content);
        if (logListener != null) {
            logListener.onLog(level, msg);
        } else {
            VIULogger.water(level, "X-RTC", msg);
        }
    }

    public static void logDebug(String tag, String content) {
        if (LogSwitch.isEnabled()) {
            log(Log.DEBUG, tag, content);
        }
    }

    public static void logError(String tag, String content) {
        if (LogSwitch.isEnabled()) {
            log(Log.ERROR, tag, content);
        }
    }

    public static void logWarn(String tag, String content) {
        if (LogSwitch.isEnabled()) {
            log(Log.WARN, tag, content);
        }
    }

    public static void logCritical(String tag, String content) {
        if (LogSwitch.isEnabled()) {
            // Critical messages use level 9 rather than an android.util.Log constant.
            log(9, tag, content);
        }
    }
}
