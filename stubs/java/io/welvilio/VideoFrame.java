// Stand-in for the VRtc engine's video frame (WebRTC-style VideoFrame, plus frames that only carry
// timing); not the real engine.
package io.welvilio;

import java.nio.ByteBuffer;

public class VideoFrame {
    public interface Buffer {
        int getWidth();

        int getHeight();

        I420Buffer toI420();

        // No scaling in this stand-in; nothing here calls it.
        default Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
            return null;
        }

        void retain();

        void release();
    }

    public interface I420Buffer extends Buffer {
        ByteBuffer getDataY();

        ByteBuffer getDataU();

        ByteBuffer getDataV();

        int getStrideY();

        int getStrideU();

        int getStrideV();
    }

    public interface TextureBuffer extends Buffer {
        enum Type {
            OES,
            RGB
        }

        Type getType();

        int getTextureId();
    }

    private final Buffer buffer;
    private final int width;
    private final int height;
    private final boolean dropFrame;
    private final int rotation;
    private final long timestampNs;
    private final VideoFrameTiming timing;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this(buffer, rotation, timestampNs, null);
    }

    public VideoFrame(Buffer buffer, int rotation, long timestampNs, VideoFrameTiming timing) {
        if (buffer == null) {
            throw new IllegalArgumentException("buffer not allowed to be null");
        }
        this.buffer = buffer;
        this.width = buffer.getWidth();
        this.height = buffer.getHeight();
        this.dropFrame = false;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
        this.timing = timing;
    }

    /** A frame rendered straight to the output surface: it carries no pixel buffer. */
    public VideoFrame(int width, int height, boolean dropFrame, int rotation, long timestampNs,
                      VideoFrameTiming timing) {
        this.buffer = null;
        this.width = width;
        this.height = height;
        this.dropFrame = dropFrame;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
        this.timing = timing;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }

    public VideoFrameTiming getTiming() {
        return timing;
    }

    public boolean isDropFrame() {
        return dropFrame;
    }

    public int getRotatedWidth() {
        return rotation % 180 == 0 ? width : height;
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? height : width;
    }

    public void retain() {
        if (buffer != null) {
            buffer.retain();
        }
    }

    public void release() {
        if (buffer != null) {
            buffer.release();
        }
    }
}
