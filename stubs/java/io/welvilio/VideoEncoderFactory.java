// Stand-in for the VRtc engine's encoder factory interface (WebRTC-style VideoEncoderFactory);
// not the real engine.
package io.welvilio;

public interface VideoEncoderFactory {
    VideoEncoder createEncoder(VideoCodecInfo info);

    VideoCodecInfo[] getSupportedCodecs();
}
