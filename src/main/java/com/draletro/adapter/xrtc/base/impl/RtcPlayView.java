/*
 * Adapts a SurfaceView to RtcVideoRenderer. setSurface stores the view, and EGL setup and release
 * act only when that view is a SurfaceViewRenderer; getVideoSink needs a VideoSink. initRenderer
 * sets aspect-fill scaling and attaches a frame listener that counts frames, notifies the
 * callback, records latency and dispatches frame-rendered events through CallbackExecutor. initEgl
 * repeats that setup only for a renderer that is not running. release frees the renderer and drops
 * the view, so setSurface is needed again before reuse.
 */
package com.draletro.adapter.xrtc.base.impl;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.SurfaceView;

import com.draletro.adapter.xrtc.base.VRTCConnectionControl;
import com.draletro.adapter.xrtc.base.RtcVideoRenderer;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.utils.CallbackExecutor;

import io.welvilio.EglBase;
import io.welvilio.EglRenderer;
import io.welvilio.RendererCommon;
import io.welvilio.SurfaceViewRenderer;
import io.welvilio.VideoSink;

public class RtcPlayView implements RtcVideoRenderer {

    private SurfaceView surfaceView;
    private VRTCConnectionControl listener;
    /**
     * Not reset by release, so numbering continues across re-initialisations of the same instance.
     */
    private int frameCount = 0;

    public RtcPlayView() {
    }

    @Override
    public void clearEglCtx() {
        if (surfaceView != null && surfaceView instanceof SurfaceViewRenderer) {
            VIULogger.water(Log.DEBUG, "VRTCPlayView", "clearEglCtx");
            ((SurfaceViewRenderer) surfaceView).removeEglCtx();
        }
    }

    @Override
    public void setSurface(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public void setCallback(VRTCConnectionControl listener) {
        this.listener = listener;
    }

    @Override
    public void initEgl(EglBase eglBase) {
        if (surfaceView != null && surfaceView instanceof SurfaceViewRenderer) {
            if (!((SurfaceViewRenderer) surfaceView).isRunning()) {
                // reInit egl when current view is not running
                VIULogger.water(Log.DEBUG, "VRTCPlayView", "reInitEglCtx");
                // A renderer that is already running is left as it is, so the frame listener is
                // not attached twice.
                initRenderer(eglBase);
            }
        }
    }

    @Override
    public VideoSink getVideoSink() {
        // Returns null when no view is set or the view is not a VideoSink.
        return surfaceView != null && surfaceView instanceof VideoSink ? (VideoSink) surfaceView : null;
    }

    @Override
    public void initRenderer(EglBase eglBase) {
        if (surfaceView != null && surfaceView instanceof SurfaceViewRenderer) {
            SurfaceViewRenderer svr = (SurfaceViewRenderer) surfaceView;
            svr.init(eglBase.getEglBaseContext(), null);
            svr.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            svr.setEnableHardwareScaler(false);
            svr.addFrameListener(new EglRenderer.FrameListener() {
                @Override
                public void onFrame(Bitmap bitmap, final long renderMs) {

                    // Runs once per frame the renderer reports to this listener.
                    frameCount += 1;

                    if (listener != null) {
                        listener.onFrameRendered();
                    }

                    QualityReportManager.getInstance().getCollector().recordLatency(0, renderMs);

                    // The runnable reads frameCount when it runs, not when this frame arrived, so
                    // the dispatched index can be higher if more frames land before it executes.
                    CallbackExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            APPListenerHelper.getInstance().dispatchFrameRendered(frameCount, renderMs);
                        }
                    });
                }
            }, 0);
        }
    }


    @Override
    public void release() {
        VIULogger.water(Log.DEBUG, "VRTCPlayView", "release");
        // Views of any other type are not released, and surfaceView stays set for them.
        if (surfaceView != null && surfaceView instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) surfaceView).release();
            this.surfaceView = null;
        }
    }
}
