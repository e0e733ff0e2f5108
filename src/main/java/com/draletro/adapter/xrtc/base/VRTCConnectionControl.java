package com.draletro.adapter.xrtc.base;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Lifecycle calls for an RTC connection, from initialize and setRenderer through start, pause and
 * release.
 */
public interface VRTCConnectionControl {
    void init();

    void setRotation(int paramInt);

    void initialize(Context paramContext, StatsListener paramStatsListener);

    void setRenderer(RtcVideoRenderer paramVideoRenderer, SurfaceView paramSurfaceView);

    void setPaused(boolean paramBoolean);

    void stopSession();

    void onReady();

    void onReset();

    void pause();

    void release();

    void start();

    void stop();
}
