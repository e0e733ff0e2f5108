// Stand-in for the VRtc engine's encoded frame (WebRTC-style EncodedImage); not the real engine.
package io.welvilio;

import java.nio.ByteBuffer;

public class EncodedImage {
    public enum FrameType {
        EmptyFrame,
        VideoFrameKey,
        VideoFrameDelta
    }

    public final ByteBuffer buffer;
    public final int encodedWidth;
    public final int encodedHeight;
    public final long captureTimeNs;
    public final FrameType frameType;
    public final int rotation;
    private final VideoFrameTiming timing;
    private int refCount = 1;

    public EncodedImage(ByteBuffer buffer, int encodedWidth, int encodedHeight, long captureTimeNs,
                        FrameType frameType, int rotation, VideoFrameTiming timing) {
        this.buffer = buffer;
        this.encodedWidth = encodedWidth;
        this.encodedHeight = encodedHeight;
        this.captureTimeNs = captureTimeNs;
        this.frameType = frameType;
        this.rotation = rotation;
        this.timing = timing;
    }

    public VideoFrameTiming getTiming() {
        return timing;
    }

    public synchronized void retain() {
        refCount++;
    }

    public synchronized void release() {
        refCount--;
    }
}
