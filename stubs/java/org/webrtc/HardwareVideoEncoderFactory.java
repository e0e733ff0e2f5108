// Stand-in for the hardware encoder factory of the WebRTC-based media engine (org.webrtc): the encoder switches; not the real engine.
package org.webrtc;

public class HardwareVideoEncoderFactory {
    public static void turnOnH265(boolean on) {
    }

    public static void setEnableEncoder(boolean enable) {
    }
}
