/*
 * Pairs a decoded frame's rotation and index with its VideoFrameTiming. The timing object is
 * stored by reference, so later setDecodeEndMs calls on it are visible through getTiming.
 */
package io.welvilio;

public class VideoDecodeFrameInfo {
    private int rotation;
    private int frameIndex;
    private VideoFrameTiming timing;

    public VideoDecodeFrameInfo(int rotation,int frameIndex,VideoFrameTiming timing){
        this.rotation = rotation;
        this.frameIndex = frameIndex;
        this.timing = timing;
    }

    public int getRotation() {
        return rotation;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public VideoFrameTiming getTiming() {
        return timing;
    }
}
