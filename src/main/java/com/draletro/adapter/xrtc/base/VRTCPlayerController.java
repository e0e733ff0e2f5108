/*
 * Connects the player UI to the player of the current VRTCConnection. initialize registers the
 * video binding, the event listener and the render callback with the VideoEventDispatcher
 * singleton and writes a StreamConfig into DataCenter; stop unregisters them and disconnects. The
 * surface lifecycle drives playback: setSurfaceView attaches this controller to the view's
 * SurfaceHolder, surfaceCreated clears the shared paused flag and resumes the player, and
 * surfaceDestroyed pauses it and sets the flag again. Each player call looks the player up through
 * StreamFactory and does nothing when the connection or player is absent.
 */
package com.draletro.adapter.xrtc.base;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draletro.adapter.contract.PlayerContract;
import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.adapter.xrtc.base.event.VideoEventDispatcher;
import com.draletro.adapter.xrtc.base.util.XRtcLog;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.StreamConfig;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.SurfaceCreatedEvent;
import com.draletro.core.helper.RotationManager;
import com.draletro.play.binding.video.RefreshRateCalc;
import com.draletro.play.binding.video.ViewManager;
import com.draletro.play.binding.video.VideoBinding;
import com.draletro.play.binding.video.VideoCallback;
import com.draletro.play.binding.video.VideoEventListener;
import com.draletro.play.preferences.PlayerConfig;

public class VRTCPlayerController implements PlayerContract, SurfaceHolder.Callback {
    private VideoBinding videoBinding;
    private VideoEventListener eventListener;
    private VideoCallback videoCallback;
    /**
     * The holder this controller is registered with as a callback; setSurfaceView replaces or
     * clears it.
     */
    SurfaceHolder holder;
    /**
     * Makes loadPreferences run only on the first surface creation for each controller instance.
     */
    boolean callbackAdded = false;
    public VRTCPlayerController() {}

    private static boolean shouldRotate() {
        return RotationManager.getInstance().shouldRotate();
    }

    @Override
    public void stop() {
        // Unregisters the objects that were passed to initialize, then disconnects whatever
        // connection StreamFactory currently holds.
        VideoEventDispatcher dispatchCenter = VideoEventDispatcher.getInstance();
        dispatchCenter.clearVideoSink(videoBinding);
        dispatchCenter.clearListener(eventListener);
        dispatchCenter.clearRenderListener(videoCallback);
        StreamConnection connection = StreamFactory.getConnection();
        if (connection != null)
            connection.disconnect();
    }

    @Override
    public void setOrientation(int degrees) {
        XRtcLog.logWarn("VRTCPlayerView", "rotate");
        // The cast assumes the current connection is a VRTCConnection; pause, resume and
        // setSurfaceView make the same assumption, while release checks with instanceof.
        VRTCConnection vrtcConnection = (VRTCConnection)StreamFactory.getConnection();
        if (vrtcConnection != null) {
            VRTCPlayer player = vrtcConnection.getPlayer();
            if (player != null) {
                // A negative angle means choose automatically: 90 when RotationManager asks to
                // rotate, otherwise 0, so -1 with rotation wanted becomes 90; non-negative angles
                // pass through unchanged.
                if (degrees < 0) {
                    if (shouldRotate()) {
                        degrees = 90;
                    } else {
                        degrees = 0;
                    }
                }
                player.setRotation(degrees);
            }
        }
    }

    @Override
    public void setSurfaceView(SurfaceView view) {
        VRTCConnection vrtcConnection = (VRTCConnection)StreamFactory.getConnection();
        if (vrtcConnection != null) {
            VRTCPlayer player = vrtcConnection.getPlayer();
            if (player != null)
                player.setSurface(view);
        }
        // The callback is removed from the previous holder before being added to the new one, so
        // only the current view's surface events drive this controller; passing null detaches it
        // entirely.
        if (view == null) {
            if (holder != null)
                holder.removeCallback(this);
            holder = null;
        } else {
            if (holder != null)
                holder.removeCallback(this);
            holder = view.getHolder();
            holder.addCallback(this);
        }
    }

    @Override
    public boolean initialize(PlayerConfig playerConfig, VideoBinding videoBinding, VideoEventListener eventListener, VideoCallback videoCallback) {
        this.videoBinding = videoBinding;
        this.eventListener = eventListener;
        this.videoCallback = videoCallback;
        VideoEventDispatcher dispatchCenter = VideoEventDispatcher.getInstance();
        dispatchCenter.setVideoSink(videoBinding);
        dispatchCenter.setListener(eventListener);
        dispatchCenter.setRenderListener(videoCallback);
        // gopSize is 1 unless the session codec is H.265 and bindDecoderToIdr is off: H.265 with
        // bind off gives 0, H.265 with bind on gives 1, and H.264 gives 1 either way.
        int gopSize = !playerConfig.validSessionCodecH265 ? 1 : 0;
        if (playerConfig.bindDecoderToIdr)
            gopSize |= 0x1;
        float fps = RefreshRateCalc.getRefreshRate(ViewManager.getInstance().getActivity());
        int round = Math.round(fps);
        // Replaces the shared stream config that TcpConnPresenter later reads the audio config
        // from. The buffer size is 768 when the frame width is at most 1920 and 512 above that
        // (1920 gives 768, 2560 gives 512). The video codec field gets the display refresh rate
        // times 100, truncated, so 60 Hz gives 6000 and 59.94 Hz gives 5994.
        DataCenter.getInstance().getStreamState().streamConfig = (new StreamConfig.Builder())
                .setEnableAudio(playerConfig.enableAudio)
                .setLowLatency(playerConfig.enableLowLatency)
                .setAudioBufferSize((DataCenter.getInstance().getStreamState().frameWidth <= 1920) ? 768 : 512)
                .setChannelCount(1)
                .setBitrateKbps(75)
                .setGopSize(gopSize)
                .setVideoCodec((int)(fps * 100.0F))
                .setAudioConfig(playerConfig.disableFullRange ? 1 : 0)
                .build();
        return true;
    }

    @Override
    public void pause() {
        // Only stops audio recording; release is what pauses the player itself.
        VRTCConnection vrtcConnection = (VRTCConnection)StreamFactory.getConnection();
        if (vrtcConnection != null) {
            VRTCPlayer player = vrtcConnection.getPlayer();
            if (player != null)
                player.stopAudioRecord();
        }
    }

    @Override
    public void reset() {}

    @Override
    public void resume() {
        VRTCConnection vrtcConnection = (VRTCConnection)StreamFactory.getConnection();
        if (vrtcConnection != null) {
            VRTCPlayer player = vrtcConnection.getPlayer();
            if (player != null)
                player.startAudioRecord();
        }
    }

    /**
     * Pauses the player rather than releasing it; the connection's disconnect is what releases it.
     */
    @Override
    public void release() {
        XRtcLog.logDebug("VRTCPlayerView", "stopRender");
        StreamConnection streamConnection = StreamFactory.getConnection();
        if (streamConnection instanceof VRTCConnection) {
            VRTCPlayer player = ((VRTCConnection)streamConnection).getPlayer();
            if (player != null)
                player.pause();
        }
    }

    @Override
    public void startRender() {
        XRtcLog.logDebug("VRTCPlayerView", "startRender");
        // Resumes only when the shared paused flag is clear and the DataCenter monitor is not
        // active; otherwise the player stays as it is.
        if (!DataCenter.getInstance().getConnectionInfo().isPaused() && !DataCenter.getInstance().getMonitor().isActive()) {
            VRTCConnection vrtcConnection = (VRTCConnection)StreamFactory.getConnection();
            if (vrtcConnection != null) {
                VRTCPlayer player = vrtcConnection.getPlayer();
                if (player != null)
                    player.resume();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        XRtcLog.logWarn("VRTCPlayerView", "surfaceChanged: width=" + width + ", height=" + height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        XRtcLog.logWarn("VRTCPlayerView", "surfaceCreated");
        // The paused flag is cleared before startRender so its check passes; only the monitor
        // state can still block the resume.
        DataCenter.getInstance().getConnectionInfo().setPaused(false);
        startRender();
        if (!callbackAdded) {
            ViewManager.getInstance().loadPreferences();
            callbackAdded = true;
        }
        // Posted after the player has been resumed and preferences loaded, so subscribers see that
        // state.
        EventBusManager.getInstance().post(new SurfaceCreatedEvent());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        XRtcLog.logWarn("VRTCPlayerView", "surfaceDestroyed()");
        // Pauses the player first, then sets the flag, so a connection made while there is no
        // surface starts its new player paused.
        release();
        DataCenter.getInstance().getConnectionInfo().setPaused(true);
    }
}
