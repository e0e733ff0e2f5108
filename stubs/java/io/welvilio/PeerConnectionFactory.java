// Stand-in for the VRtc engine's factory statics (WebRTC-style PeerConnectionFactory); not the real engine.
package io.welvilio;

public class PeerConnectionFactory {
    private static Loggable loggable;

    public static void injectLoggable(Loggable injectedLoggable, Logging.Severity severity) {
        // The loggable is only stored and never called; WebRTC routes native log messages to it.
        loggable = injectedLoggable;
        if (injectedLoggable != null) {
            Logging.enableLogToDebugOutput(severity);
        }
    }
}
