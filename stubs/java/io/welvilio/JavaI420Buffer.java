// Stand-in for the VRtc engine's heap I420 buffer (WebRTC-style JavaI420Buffer); not the real engine.
package io.welvilio;

import java.nio.ByteBuffer;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width;
    private final int height;
    private final ByteBuffer dataY;
    private final ByteBuffer dataU;
    private final ByteBuffer dataV;
    private final int strideY;
    private final int strideU;
    private final int strideV;
    private final Runnable releaseCallback;
    private int refCount = 1;

    private JavaI420Buffer(int width, int height, ByteBuffer dataY, int strideY, ByteBuffer dataU,
                           int strideU, ByteBuffer dataV, int strideV, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.dataY = dataY;
        this.dataU = dataU;
        this.dataV = dataV;
        this.strideY = strideY;
        this.strideU = strideU;
        this.strideV = strideV;
        this.releaseCallback = releaseCallback;
    }

    /**
     * No release callback is set, so the planes are left to the garbage collector, where WebRTC
     * frees native memory.
     */
    public static JavaI420Buffer allocate(int width, int height) {
        int chromaHeight = (height + 1) / 2;
        int strideUV = (width + 1) / 2;
        ByteBuffer y = ByteBuffer.allocateDirect(width * height);
        ByteBuffer u = ByteBuffer.allocateDirect(strideUV * chromaHeight);
        ByteBuffer v = ByteBuffer.allocateDirect(strideUV * chromaHeight);
        return new JavaI420Buffer(width, height, y, width, u, strideUV, v, strideUV, null);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public ByteBuffer getDataY() {
        return dataY.slice();
    }

    @Override
    public ByteBuffer getDataU() {
        return dataU.slice();
    }

    @Override
    public ByteBuffer getDataV() {
        return dataV.slice();
    }

    @Override
    public int getStrideY() {
        return strideY;
    }

    @Override
    public int getStrideU() {
        return strideU;
    }

    @Override
    public int getStrideV() {
        return strideV;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        retain();
        return this;
    }

    @Override
    public synchronized void retain() {
        refCount++;
    }

    @Override
    public synchronized void release() {
        // Extra release calls go below zero silently here; WebRTC's ref counting throws
        // IllegalStateException.
        if (--refCount == 0 && releaseCallback != null) {
            releaseCallback.run();
        }
    }

    public synchronized int getRefCount() {
        return refCount;
    }

    /** True when the buffer has the wanted size, so it can be filled again. */
    public boolean canUse(int width, int height) {
        return this.width == width && this.height == height;
    }
}
