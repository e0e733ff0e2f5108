// Stand-in for the VRtc engine's RTC clock (WebRTC-style TimestampAligner); not the real engine.
package io.welvilio;

public class TimestampAligner {
    public static long getRtcTimeNanos() {
        return System.nanoTime();
    }
}
