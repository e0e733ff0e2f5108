/*
 * Player lifecycle used by VRTCConnection and VRTCPlayerController: start, pause, release,
 * rotation, surface and audio capture.
 */
package com.draletro.adapter.xrtc.base;

import android.view.SurfaceView;

public interface VRTCPlayer {
    void init();
    void changeEncodeFormat(boolean isHevc);
    void start();
    void stop();
    void resume();
    void pause();
    void release();
    void startAudioRecord();
    void setRotation(int rotation);
    void stopAudioRecord();
    void setSurface(SurfaceView surfaceView);
}
