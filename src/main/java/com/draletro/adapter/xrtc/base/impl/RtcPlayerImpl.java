/*
 * Implements VRTCPlayer by logging each call and forwarding it to the supplied
 * VRTCConnectionControl. The StatsListener reaches the engine at init, together with the app
 * context from DataCenter settings. setSurface hands the engine the RtcPlayView created in the
 * constructor, along with the new SurfaceView, so one renderer wrapper serves every surface set on
 * this player.
 */
package com.draletro.adapter.xrtc.base.impl;

import android.view.SurfaceView;

import com.draletro.adapter.xrtc.base.StatsListener;
import com.draletro.adapter.xrtc.base.VRTCConnectionControl;
import com.draletro.adapter.xrtc.base.VRTCPlayer;
import com.draletro.adapter.xrtc.base.util.XRtcLog;
import com.draletro.core.datacenter.DataCenter;

/**
 * Thin delegate that logs each call and forwards it to the engine.
 */
public class RtcPlayerImpl implements VRTCPlayer {

    private StatsListener statsListener;
    private VRTCConnectionControl engine;
    /**
     * Created once per player and paired with each new SurfaceView in setSurface.
     */
    private RtcPlayView playView;


    public RtcPlayerImpl(StatsListener statsListener, VRTCConnectionControl engine) {
        // The listener is kept until init hands it to the engine, so stats reporting depends on
        // init being called.
        this.statsListener = statsListener;
        this.playView = new RtcPlayView();
        this.engine = engine;
    }

    @Override
    public void resume() {
        XRtcLog.logDebug("VRTCPlayerImpl", "resume");

        // 恢复
        engine.resume();
    }

    @Override
    public void setRotation(int rotation) {
        XRtcLog.logDebug("VRTCPlayerImpl", "rotate: degrees = " + rotation);
        // 旋转
        engine.setRotation(rotation);
    }

    @Override
    public void setSurface(SurfaceView surfaceView) {
        XRtcLog.logDebug("VRTCPlayerImpl", "setRenderView");

        // 渲染View
        engine.setRenderer(playView, surfaceView);
    }

    @Override
    public void changeEncodeFormat(boolean isHevc) {
        // The flag is forwarded unchanged to the engine.
        XRtcLog.logDebug("VRTCPlayerImpl", "changeEncodeFormat: isHevc = " + isHevc);
        // 切换编码格式
        engine.changeEncodeFormat(isHevc);
    }

    @Override
    public void stopAudioRecord() {
        XRtcLog.logDebug("VRTCPlayerImpl", "stopAudioRecord");
        // 结束音频
        engine.stopAudioRecord();
    }

    @Override
    public void startAudioRecord() {
        XRtcLog.logDebug("VRTCPlayerImpl", "startAudioRecord");

        // 音频开始
        engine.startAudioRecord();
    }

    @Override
    public void init() {
        // The application context is read from DataCenter settings when init runs, so the engine
        // gets whatever is stored there at that moment.
        XRtcLog.logDebug("VRTCPlayerImpl", "init");

        // 初始化
        engine.initialize(
                DataCenter.getInstance().getSettings().appContext,
                statsListener
        );
    }

    @Override
    public void pause() {
        XRtcLog.logDebug("VRTCPlayerImpl", "pause");

        // 暂停
        engine.pause();
    }

    @Override
    public void release() {
        // Only the engine is released here; the play view is not released by this class.
        XRtcLog.logDebug("VRTCPlayerImpl", "release");

        // 释放
        engine.release();
    }

    @Override
    public void start() {
        XRtcLog.logDebug("VRTCPlayerImpl", "start");

        // 开启
        engine.start();
    }

    @Override
    public void stop() {
        XRtcLog.logDebug("VRTCPlayerImpl", "stop");

        // 停止
        engine.stop();
    }
}
