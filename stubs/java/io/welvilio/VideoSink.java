// Stand-in for the VRtc engine's frame sink interface (WebRTC-style); not the real engine.
package io.welvilio;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
