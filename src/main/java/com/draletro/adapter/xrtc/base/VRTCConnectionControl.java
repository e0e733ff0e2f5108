/*
 * Control surface for an RTC connection: setup with a Context and a StatsListener, renderer
 * binding, the playback and audio-capture lifecycle, rotation, codec switching and render
 * notifications.
 */
package com.draletro.adapter.xrtc.base;

import android.content.Context;
import android.view.SurfaceView;

public interface VRTCConnectionControl {
    void resume();

    void setRotation(int rotation);

    void initialize(Context context, StatsListener statsListener);

    void setRenderer(RtcVideoRenderer renderer, SurfaceView renderView);

    void changeEncodeFormat(boolean isHevc);

    void stopAudioRecord();

    void startAudioRecord();

    void onFrameRendered();

    void pause();

    void release();

    void start();

    void stop();
}
