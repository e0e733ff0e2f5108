// Stand-in for the MediaCodec decoder factory of the WebRTC-based media engine (org.webrtc): the decoder switches; not the real engine.
package org.webrtc;

public class MediaCodecVideoDecoderFactory {
    public static void turnOnH265(boolean on) {
    }

    public static void forceMatchVP8(boolean force) {
    }

    public static void forceMatchH264(boolean force) {
    }
}
