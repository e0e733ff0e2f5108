// Stand-in for the VRtc engine's log sink interface (WebRTC-style Loggable); not the real engine.
package io.welvilio;

public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
