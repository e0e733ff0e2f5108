// Stand-in for the video sink interface of the WebRTC-based media engine (org.webrtc): receives frames; not the real engine.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
