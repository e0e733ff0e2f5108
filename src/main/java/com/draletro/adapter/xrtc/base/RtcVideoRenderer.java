/*
 * Contract for a renderer that draws video into a SurfaceView using an EglBase context and
 * receives frames through its VideoSink.
 */
package com.draletro.adapter.xrtc.base;

import android.view.SurfaceView;

import io.welvilio.EglBase;
import io.welvilio.VideoSink;

public interface RtcVideoRenderer {
    void clearEglCtx();

    void setSurface(SurfaceView surfaceView);

    void setCallback(VRTCConnectionControl listener);

    VideoSink getVideoSink();

    void initEgl(EglBase eglBase);

    void initRenderer(EglBase eglBase);

    void release();
}
