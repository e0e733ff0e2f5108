// Stand-in for the VRtc engine's decoder factory interface (WebRTC-style VideoDecoderFactory);
// not the real engine.
package io.welvilio;

public interface VideoDecoderFactory {
    VideoDecoder createDecoder(VideoCodecInfo info);

    /** A decoder that renders straight to VRtcContext's target surface. */
    default VideoDecoder createRenderDecoder(VideoCodecInfo info) {
        return createDecoder(info);
    }

    default VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[0];
    }
}
