// Stand-in for the logging API of the WebRTC-based media engine (org.webrtc): forwards to android.util.Log while not switched off; not the real engine.
package org.webrtc;

import android.util.Log;

public class Logging {
    public enum Severity {
        LS_VERBOSE,
        LS_INFO,
        LS_WARNING,
        LS_ERROR,
        LS_NONE
    }

    private static volatile Severity sSeverity = Severity.LS_INFO;

    public static void enableLogToDebugOutput(Severity severity) {
        sSeverity = severity;
    }

    /**
     * Only LS_NONE filters here; WebRTC drops messages below the chosen severity.
     */
    private static boolean on() {
        return sSeverity != Severity.LS_NONE;
    }

    public static void v(String tag, String message) {
        if (on()) {
            Log.v(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (on()) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (on()) {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (on()) {
            Log.w(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable e) {
        if (on()) {
            Log.w(tag, message, e);
        }
    }

    public static void e(String tag, String message) {
        if (on()) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable e) {
        if (on()) {
            Log.e(tag, message, e);
        }
    }
}
