// Stand-in for the texture frame buffer of the WebRTC-based media engine (org.webrtc): size, type and texture id with its ref-count monitor; not the real engine.
package org.webrtc;

import android.graphics.Matrix;
import android.os.Handler;

public class TextureBufferImpl implements VideoFrame.TextureBuffer {
    public interface RefCountMonitor {
        void onRetain(TextureBufferImpl textureBuffer);

        void onRelease(TextureBufferImpl textureBuffer);

        void onDestroy(TextureBufferImpl textureBuffer);
    }

    private final int width;
    private final int height;
    private final Type type;
    private final int id;
    private final RefCountMonitor refCountMonitor;

    public TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix, Handler toI420Handler,
                             YuvConverter yuvConverter, RefCountMonitor refCountMonitor) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.id = id;
        this.refCountMonitor = refCountMonitor;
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
    public Type getType() {
        return type;
    }

    @Override
    public int getTextureId() {
        return id;
    }

    @Override
    public void release() {
        if (refCountMonitor != null) {
            // Unlike org.webrtc, no reference count is kept and no release callback ever runs.
            refCountMonitor.onRelease(this);
        }
    }
}
