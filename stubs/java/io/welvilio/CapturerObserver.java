// Stand-in for the VRtc engine's capture callback interface (WebRTC-style CapturerObserver); not the real engine.
package io.welvilio;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
