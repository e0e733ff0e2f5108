// Stand-in for the VRtc engine's SurfaceTexture helper (WebRTC-style SurfaceTextureHelper): a plain
// SurfaceTexture with no GL texture upload; not the real engine.
package io.welvilio;

import android.graphics.SurfaceTexture;

public class SurfaceTextureHelper {
    private final SurfaceTexture surfaceTexture;
    private VideoSink listener;
    private int textureWidth;
    private int textureHeight;
    private int frameRotation;

    private SurfaceTextureHelper() {
        surfaceTexture = new SurfaceTexture(0);
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    /**
     * Stored only; unlike WebRTC, no texture frames are ever delivered to it.
     */
    public void startListening(VideoSink listener) {
        this.listener = listener;
    }

    public void stopListening() {
        listener = null;
    }

    public void setTextureSize(int textureWidth, int textureHeight) {
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    public void setFrameRotation(int rotation) {
        this.frameRotation = rotation;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void dispose() {
        listener = null;
        surfaceTexture.release();
    }
}
