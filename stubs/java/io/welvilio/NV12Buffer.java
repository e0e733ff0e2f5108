// Stand-in for the VRtc engine's NV12 buffer (WebRTC-style NV12Buffer), converting in plain Java;
// not the real engine.
package io.welvilio;

import java.nio.ByteBuffer;

public class NV12Buffer implements VideoFrame.Buffer {
    private final int width;
    private final int height;
    private final int stride;
    private final int sliceHeight;
    private final ByteBuffer buffer;
    private final Runnable releaseCallback;
    private int refCount = 1;

    public NV12Buffer(int width, int height, int stride, int sliceHeight, ByteBuffer buffer, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.stride = stride;
        this.sliceHeight = sliceHeight;
        this.buffer = buffer;
        this.releaseCallback = releaseCallback;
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
    public VideoFrame.I420Buffer toI420() {
        JavaI420Buffer i420 = JavaI420Buffer.allocate(width, height);
        YuvHelper.copyPlane(buffer, stride, i420.getDataY(), i420.getStrideY(), width, height);
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        int uvStart = stride * sliceHeight;
        ByteBuffer u = i420.getDataU();
        ByteBuffer v = i420.getDataV();
        for (int row = 0; row < chromaHeight; row++) {
            for (int col = 0; col < chromaWidth; col++) {
                int src = uvStart + row * stride + col * 2;
                u.put(row * i420.getStrideU() + col, buffer.get(src));
                v.put(row * i420.getStrideV() + col, buffer.get(src + 1));
            }
        }
        return i420;
    }

    @Override
    public synchronized void retain() {
        refCount++;
    }

    @Override
    public synchronized void release() {
        if (--refCount == 0 && releaseCallback != null) {
            releaseCallback.run();
        }
    }
}
