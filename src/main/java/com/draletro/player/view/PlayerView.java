/*
 * Runs one playback session through the PlayerContract lifecycle and the SurfaceHolder callbacks.
 * initialize builds a new VideoDecoderManager and AndroidAudioRenderer and hands them to the
 * shared StreamConnection when one exists. applyPreferences then probes the decoder and the
 * display and writes a StreamConfig and the decoder state into the DataCenter stream state.
 * setSurfaceView must follow initialize; from then on surface creation and destruction start and
 * stop rendering and record the surface state in DataCenter connection info. stop disconnects,
 * releases both renderers and detaches from the holder, and initialize must run again before any
 * call that uses the renderer.
 */
package com.draletro.player.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draletro.adapter.contract.PlayerContract;
import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.StreamConfig;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.SurfaceCreatedEvent;
import com.draletro.play.binding.audio.AndroidAudioRenderer;
import com.draletro.play.binding.video.PlayParams;
import com.draletro.play.binding.video.RefreshRateCalc;
import com.draletro.play.binding.video.VideoBinding;
import com.draletro.play.binding.video.VideoCallback;
import com.draletro.play.binding.video.VideoCapabilityUtil;
import com.draletro.play.binding.video.VideoDecoderManager;
import com.draletro.play.binding.video.VideoEventListener;
import com.draletro.play.binding.video.ViewManager;
import com.draletro.play.preferences.PlayerConfig;

public class PlayerView implements SurfaceHolder.Callback, PlayerContract {
    /**
     * Created by initialize and set to null by stop; setOrientation, setSurfaceView and
     * applyPreferences use it without a null check, so they need initialize to have run first.
     */
    VideoDecoderManager renderer;
    AndroidAudioRenderer audioRenderer;
    SurfaceHolder surfaceHolder;
    PlayerConfig preferences;
    /**
     * Cleared by initialize and set by the first surfaceCreated after it, so
     * ViewManager.loadPreferences runs once per initialize however often the surface is recreated.
     */
    boolean decoderFallbackDone = false;

    @Override
    public void stop() {
        VIULogger.water(VIULogger.INFO,"PlayerView", "API-> unInit");
        StreamConnection conn = StreamFactory.getConnection();
        if (conn != null) conn.disconnect();
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (audioRenderer != null) {
            audioRenderer.release();
            audioRenderer = null;
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }
        preferences = null;
    }

    @Override
    public void setOrientation(int orientation) {
        renderer.setOrientation(orientation);
    }

    @Override
    public void setSurfaceView(SurfaceView surfaceView) {
        VIULogger.water(VIULogger.INFO,"PlayerView", "API-> setSurfaceView: " + surfaceView.getClass().getSimpleName());
        surfaceHolder = surfaceView.getHolder();
        // The renderer gets the holder before this object registers for its callbacks, so a later
        // surfaceCreated finds the renderer already bound to it.
        renderer.setSurfaceHolder(surfaceHolder);
        surfaceHolder.addCallback(this);
    }

    /**
     * Returns false only when the decoder lacks hardware H.264; a setup failure report is posted
     * then, and the stream config and decoder state below are not written.
     */
    boolean applyPreferences(PlayerConfig mPreferences) {
        ConnectivityManager connMgr = (ConnectivityManager) DataCenter.getInstance().getSettings().appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        VideoCapabilityUtil.init(DataCenter.getInstance().getSettings().appContext, "");
        DataCenter.getInstance().getStreamState().setHdrEnabled(false);
        renderer.prepare((PlayParams) null, 0, connMgr.isActiveNetworkMetered());
        // When a HEVC Main10 stream is requested but the decoder lacks Main10 HDR10 support, HDR
        // stays off and a warning is logged.
        if (DataCenter.getInstance().getStreamState().hevc10Requested && !renderer.supportsHevcMain10Hdr10()) {
            DataCenter.getInstance().getStreamState().setHdrEnabled(false);
            VIULogger.water(VIULogger.WARN,"PlayerView", "解码器不支持 HEVC Main10HDR10");
        }
        if (!renderer.supportsHardwareH264()) {
            VIULogger.water(VIULogger.ERROR,"PlayerView", " This device or ROM doesn't support hardware accelerated H.264 playback");
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_SETUP_PLAYER_FAILED, " This device or ROM doesn't support hardware accelerated H.264 playback");
            return false;
        }
        float displayRefreshRate = RefreshRateCalc.getRefreshRate(ViewManager.getInstance().getActivity());
        int roundedRefreshRate = Math.round(displayRefreshRate);
        // Unless disableRefreshCheck is set, a 59.94 Hz display rounds to 60 and enters only if
        // maxRefreshRate is at least 60, where neither branch applies; a 48 Hz panel always takes
        // the low-rate path, while exactly 50 also needs supports50HzRefresh.
        if (!mPreferences.disableRefreshCheck && DataCenter.getInstance().getStreamState().maxRefreshRate >= roundedRefreshRate) {
            if (roundedRefreshRate <= 49) {
                renderer.applyLowRefreshRate();
                VIULogger.water(VIULogger.SERVER,"PlayerView", "Display refresh rate: " + displayRefreshRate);
            } else if (roundedRefreshRate == 50 && renderer.supports50HzRefresh()) {
                renderer.applyLowRefreshRate();
            }
        }
        // Bit 0 is set when vsync is not disabled or when HDR is enabled; otherwise gopSize stays
        // 0.
        int gopSize = 0;
        if (!mPreferences.vsyncDisabled) {
            gopSize |= 1;
        }
        if (mPreferences.hdrEnabled) {
            gopSize |= 1;
        }
        // Built from the preferences and the measured refresh rate, and stored on the shared
        // stream state in place of any earlier config.
        DataCenter.getInstance().getStreamState().streamConfig = new StreamConfig.Builder()
                .setAudioConfig(mPreferences.audioConfig)
                .setGopSize(mPreferences.gopSize)
                .setAudioBufferSize(768)
                .setChannelCount(1)
                .setBitrateKbps(75)
                .setGopSize(gopSize)
                .setVideoCodec((int) (displayRefreshRate * 100)) // 例如 5980 表示 59.8 Hz
                .setAudioConfig(mPreferences.lowLatency ? 1 : 0).build();

        DataCenter.getInstance().getStreamState().decoderState = renderer.getDecoderState();
        return true;
    }

    @Override
    public boolean initialize(PlayerConfig Preferences, VideoBinding videoBinding, VideoEventListener videoEventListener, VideoCallback videoCallback) {
        VIULogger.water(VIULogger.INFO,"PlayerView", "API-> init");
        // Resetting this lets the next surfaceCreated reload preferences; every call builds new
        // renderer instances, so a call after stop does not reuse released ones.
        decoderFallbackDone = false;
        preferences = Preferences;
        audioRenderer = new AndroidAudioRenderer();
        renderer = new VideoDecoderManager();
        renderer.setEventListener(videoEventListener);
        renderer.setVideoCallback(videoCallback);
        // Without an active connection the renderers are not attached to any stream here.
        StreamConnection conn = StreamFactory.getConnection();
        if (conn != null) {
            conn.setRenderers(renderer, audioRenderer);
        }
        return applyPreferences(preferences);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void release() {
        if (renderer != null) {
            VIULogger.water(VIULogger.INFO,"PlayerView", "API-> stopRender");
            renderer.stopRender();
        }
    }

    @Override
    public void reset() {
        if (renderer != null) {
            renderer.resetDecoder();
            renderer.stopRender();
            renderer.switchDecoder("check to softDecoder", true);
        }
    }

    @Override
    public void startRender() {
        // Skipped silently when rendering is marked blocked; nothing retries it, so a later
        // surfaceCreated or an explicit call must start it.
        if (renderer != null && !DataCenter.getInstance().getConnectionInfo().isRenderBlocked()) {
            VIULogger.water(VIULogger.INFO,"PlayerView", "API-> startRender");
            renderer.startRender();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        VIULogger.water(VIULogger.WATER,"PlayerView", "CB-> surfaceCreated");
        // The destroyed flag is cleared before startRender runs; the SurfaceCreatedEvent is posted
        // last, after rendering and any preference reload.
        DataCenter.getInstance().getConnectionInfo().setSurfaceDestroyed(false);
        startRender();
        if (!decoderFallbackDone) {
            ViewManager.getInstance().loadPreferences();
            decoderFallbackDone = true;
        }
        EventBusManager.getInstance().post(new SurfaceCreatedEvent());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        VIULogger.water(VIULogger.WARN,"PlayerView", "CB-> surfaceDestroyed()");
        // The surface is marked gone before rendering stops; the renderers are kept, so a later
        // surfaceCreated restarts output.
        DataCenter.getInstance().getConnectionInfo().setSurfaceDestroyed(true);
        release();
    }
}
