// Stand-in for the direct-surface MediaCodec decoder of the WebRTC-based media engine (org.webrtc): holds the decoder switches, decodes nothing; not the real engine.
package org.webrtc;

public class DirectSurfaceVideoDecoder implements VideoDecoder {
    private static final String TAG = "DirectSurfaceVideoDecoder";

    public static boolean isCloseDecoderLowLatency;
    public static boolean useMediaCodecVideoDecoderLowLatency;

    public static void setLossFrameFlag(boolean enable) {
    }

    public static void setEnableSurfaceSwitch(boolean enable) {
    }

    public static void setNoOutputFramesIntervalMs(boolean enable, int intervalMs, int notDecodedFramesThreshold) {
    }

    public static void requestKeyFrame() {
    }

    @Override
    public VideoCodecStatus initDecode(Settings settings, Callback decodeCallback) {
        return VideoCodecStatus.FALLBACK_SOFTWARE;
    }

    @Override
    public VideoCodecStatus release() {
        return VideoCodecStatus.OK;
    }

    @Override
    public VideoCodecStatus decode(EncodedImage frame, DecodeInfo info) {
        return VideoCodecStatus.ERROR;
    }

    @Override
    public String getImplementationName() {
        return TAG;
    }

    @Override
    public int getDecodedWidth() {
        return 0;
    }

    @Override
    public int getDecodedHeight() {
        return 0;
    }
}
