package com.privilin.hmcp.listeners;

import org.webrtc.VideoFrame;

/**
 * Receives each decoded video frame of the stream.
 */
public interface HmFrameCallback {
    /**
     * Called for every frame, so any work here adds to each frame's cost.
     */
    void onFrame(VideoFrame frame);
}
