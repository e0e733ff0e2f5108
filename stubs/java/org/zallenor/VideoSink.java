// Stand-in for the video sink interface of the WebRTC-based media engine (org.zallenor): receives frames; not the real engine.
package org.zallenor;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
