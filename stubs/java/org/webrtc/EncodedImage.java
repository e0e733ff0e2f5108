// Stand-in for the encoded frame of the WebRTC-based media engine (org.webrtc): its frame type; not the real engine.
package org.webrtc;

public class EncodedImage {
    public enum FrameType {
        EmptyFrame,
        VideoFrameKey,
        VideoFrameDelta
    }

    public final FrameType frameType;

    public EncodedImage(FrameType frameType) {
        this.frameType = frameType;
    }
}
