// Stand-in for the video frame of the WebRTC-based media engine (org.webrtc): buffer, rotation and timestamp; not the real engine.
package org.webrtc;

public class VideoFrame {
    public interface Buffer {
        int getWidth();

        int getHeight();

        void release();
    }

    public interface TextureBuffer extends Buffer {
        enum Type {
            OES,
            RGB
        }

        Type getType();

        int getTextureId();
    }

    private static int frameBufferSize;
    private static boolean frameInfoMatchByPts;

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;
    private long inputTimestampMs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public static void setPrivilinFrameBufferSize(int size) {
        frameBufferSize = size;
    }

    public static void setFrameInfoMatchByPts(boolean matchByPts) {
        frameInfoMatchByPts = matchByPts;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotatedWidth() {
        return rotation % 180 == 0 ? buffer.getWidth() : buffer.getHeight();
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? buffer.getHeight() : buffer.getWidth();
    }

    public long getInputTimestampMs() {
        return inputTimestampMs;
    }

    public void release() {
        buffer.release();
    }
}
