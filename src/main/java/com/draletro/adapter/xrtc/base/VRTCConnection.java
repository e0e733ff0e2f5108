/*
 * Adapts the StreamConnection contract to a VRTCPlayer built by a subclass. connect creates the
 * player lazily through createPlayer, passing a StreamStatsReporter as its StatsListener.
 * disconnect releases the player and drops the reference, so the next connect builds a fresh one.
 * The listener set through setListener lives on that reporter, and close detaches it.
 */
package com.draletro.adapter.xrtc.base;

import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.xrtc.base.datachannel.LsEventSender;
import com.draletro.adapter.xrtc.base.event.StreamStatsReporter;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.limelight.lightstream.ConnectionListener;
import com.limelight.lightstream.av.audio.AudioRenderer;
import com.limelight.lightstream.av.video.VideoRenderer;

public abstract class VRTCConnection implements StreamConnection {
    /**
     * Outlives the players: the same reporter is handed to every player created, so a listener set
     * once keeps receiving events across reconnects.
     */
    private StreamStatsReporter eventDispatcher = new StreamStatsReporter();
    private VRTCPlayer player;

    public VRTCConnection() {
    }

    @Override
    public void close() {
        // The cast selects the ConnectionListener overload, so the null argument is unambiguous.
        eventDispatcher.setListener((ConnectionListener) null);
    }

    /**
     * Only the player lifecycle is acted on; all the parameters are ignored and the result is
     * always 0.
     */
    @Override
    public int connect(String param, int socketId, String streamId,
                       String userId, int port, int serverPort, int linkMode, int videoWidth,
                       int videoHeight, int videoFps, int channelId, boolean localAudioOnly,
                       boolean supportsYuvFormat, int audioFrames, int maxSessionDuration,
                       byte[] localUserId, byte[] accessToken, int streamControlId, int mediaServerPort,
                       long streamStartTime, int playoutDelay, boolean audioJitter, int agoraMediaRole,
                       String token, String channel, String recordingToken, int videoChannelG4) {
        VIULogger.water(VIULogger.DEBUG,"VRTCConnection", "startConnection");
        // The initial pause or resume follows the DataCenter paused flag, which the player
        // controller sets when its surface is destroyed or created; an existing player keeps its
        // state and is only started again.
        if (player == null){
            player = createPlayer(eventDispatcher);
            if (DataCenter.getInstance().getConnectionInfo().isPaused()){
                player.pause();
            }else{
                player.resume();
            }
        }
        player.start();
        return 0;
    }

    /**
     * Called by connect once per player lifetime; the returned player reports through the given
     * listener.
     */
    protected abstract VRTCPlayer createPlayer(StatsListener listener);

    @Override
    public void disconnect() {
        VIULogger.water(VIULogger.DEBUG,"VRTCConnection", "unInit..");
        // Clearing the field makes getPlayer return null, which the player controller checks
        // before every player call.
        if (player != null){
            player.release();
            player = null;
        }
    }

    /**
     * Input methods go straight to the LsEventSender singleton and work whether or not a player
     * exists.
     */
    @Override
    public void sendMouseMove(byte deltaX, byte deltaY) {
        LsEventSender.getInstance().sendMouseButtonEvent(deltaX, deltaY);
    }

    @Override
    public void sendMouseButton(short type, short code, byte deltaY) {
        LsEventSender.getInstance().sendMouseMove(type, code, deltaY);
    }

    @Override
    public void sendKeyboardInput(short keyCode, byte modifiers, byte flags) {
        LsEventSender.getInstance().sendKeyboardInput(keyCode, modifiers, flags);
    }

    /**
     * Stored on the shared reporter rather than on the player, so it also applies to players
     * created later.
     */
    @Override
    public void setListener(com.limelight.lightstream.a listener) {
        eventDispatcher.setListener(listener);
    }

    @Override
    public void sendMouseEvent(byte button, byte action, byte modifiers, byte flags, short x, short y) {
        LsEventSender.getInstance().sendMousePositionUp(button, action, modifiers, flags, x, y);
    }

    @Override
    public void sendMouseScroll(byte delta) {
        LsEventSender.getInstance().sendMouseScroll(delta);
    }

    /**
     * Returns 0 without sending anything.
     */
    @Override
    public int sendPacket(int streamType) {
        return 0;
    }
    /**
     * Renderers are not used by this connection; the call is ignored.
     */
    @Override
    public void setRenderers(VideoRenderer videoRender, AudioRenderer audioRender) {
        return;
    }

    @Override
    public void sendControllerState(short controllerNumber, short activeGamepadMask, short buttonFlags, byte leftTrigger, byte rightTrigger, short leftStickX, short leftStickY, short rightStickX, short rightStickY) {
        LsEventSender.getInstance().sendMultiControllerInput(controllerNumber, activeGamepadMask, buttonFlags, leftTrigger, rightTrigger, leftStickX, leftStickY, rightStickX, rightStickY);
    }

    @Override
    public void start() {
        VIULogger.water(VIULogger.DEBUG,"VRTCConnection", "stopConnection");
        if (player != null){
            player.stop();
        }
    }

    @Override
    public void stop() {
        return;
    }

    @Override
    public void setMuted(boolean muted) {
        if (player != null){
            player.changeEncodeFormat(muted);
        }
    }

    @Override
    public void sendData(byte[] data, int length) {
        LsEventSender.getInstance().sendBytes(data, length);
    }
    @Override
    public void sendGameData(byte[] key) {
        LsEventSender.getInstance().sendRaw(key);
    }

    @Override
    public void sendTouchEvent(byte touchType, byte index, byte pointerCount, short x, short y) {
        LsEventSender.getInstance().sendTouchEvent(touchType, index, pointerCount, x, y);
    }

    /**
     * Returns null before connect and after disconnect.
     */
    public VRTCPlayer getPlayer() {
        return player;
    }
}
