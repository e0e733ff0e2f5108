// Stand-in for the VRtc engine's logging switch (WebRTC-style Logging), printing through
// android.util.Log; not the real engine.
package io.welvilio;

import android.util.Log;

public class Logging {
    public enum Severity {
        LS_VERBOSE,
        LS_INFO,
        LS_WARNING,
        LS_ERROR,
        LS_NONE
    }

    private static volatile Severity minSeverity = Severity.LS_NONE;

    /**
     * Does nothing in this stub; WebRTC turns on thread ids in native logs.
     */
    public static void enableLogThreads() {
    }

    public static void enableLogTimeStamps() {
    }

    public static synchronized void enableLogToDebugOutput(Severity severity) {
        minSeverity = severity;
    }

    public static void d(String tag, String message) {
        if (minSeverity.ordinal() <= Severity.LS_INFO.ordinal()) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (minSeverity.ordinal() <= Severity.LS_ERROR.ordinal()) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable e) {
        if (minSeverity.ordinal() <= Severity.LS_ERROR.ordinal()) {
            Log.e(tag, message, e);
        }
    }
}
