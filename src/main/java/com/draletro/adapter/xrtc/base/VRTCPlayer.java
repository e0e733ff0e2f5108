package com.draletro.adapter.xrtc.base;

import android.view.SurfaceView;

/**
 * Player owned by VRTCConnection; render calls follow the app and surface lifecycle.
 */
public interface VRTCPlayer {
    void init();
    void setMuted(boolean paramBoolean);
    void start();
    void stop();
    void startRendering();
    void pause();
    void release();
    void updateRender();
    void setRotation(int paramInt);
    void resetRender();
    void setSurface(SurfaceView paramSurfaceView);
}
