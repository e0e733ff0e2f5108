package com.draletro.adapter.xrtc.base;

import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.xrtc.base.datachannel.LsEventSender;
import com.draletro.adapter.xrtc.base.event.StreamStatsReporter;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.limelight.lightstream.ConnectionListener;
import com.limelight.lightstream.av.audio.AudioRenderer;
import com.limelight.lightstream.av.video.VideoRenderer;

/**
 * Base StreamConnection that starts a VRTCPlayer and sends input through LsEventSender. The player
 * is created lazily and only once per connection.
 */
public abstract class VRTCConnection implements StreamConnection {
    private StreamStatsReporter eventDispatcher = new StreamStatsReporter();
    private VRTCPlayer player;

    public VRTCConnection() {
    }

    @Override
    public void close() {
        // Removing the listener stops events being delivered after close; the player is not
        // released here.
        eventDispatcher.setListener((ConnectionListener) null);
    }

    @Override
    public int connect(String param, int socketId, String streamId,
                       String userId, int port, int serverPort, int linkMode, int videoWidth,
                       int videoHeight, int videoFps, int channelId, boolean localAudioOnly,
                       boolean supportsYuvFormat, int audioFrames, int maxSessionDuration,
                       byte[] localUserId, byte[] accessToken, int streamControlId, int mediaServerPort,
                       long streamStartTime, int playoutDelay, boolean audioJitter, int agoraMediaRole,
                       String token, String channel, String recordingToken, int videoChannelG4) {
        VIULogger.water(3,"VRTCConnection", "startConnection");
        // The paused state at creation decides whether rendering starts straight away. start() is
        // called on every connect, even when the player already exists.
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

    protected abstract VRTCPlayer createPlayer(StatsListener listener);

    @Override
    public void disconnect() {
        VIULogger.water(3,"VRTCConnection", "unInit..");
        if (player != null){
            player.release();
            player = null;
        }
    }

    @Override
    public void sendMouseMove(byte deltaX, byte deltaY) {
        // sendMouseMove and sendMouseButton pass their values to each other's sender methods,
        // swapped.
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

    @Override
    public void setListener(com.limelight.lightstream.a listener) {
        eventDispatcher.setListener(listener);
    }

    @Override
    public void sendMouseEvent(byte button, byte action, byte param3, byte param4, short param5, short param6) {
        LsEventSender.getInstance().sendMousePositionUp(button, action, param3, param4, param5, param6);
    }

    @Override
    public void sendMouseScroll(byte delta) {
        LsEventSender.getInstance().sendMouseScroll(delta);
    }

    @Override
    public int sendPacket(int paramInt) {
        return 0;
    }
    @Override
    public void setRenderers(VideoRenderer videoRender, AudioRenderer audioRender) {
        return;
    }

    @Override
    public void sendControllerState(short paramShort1, short paramShort2, short paramShort3, byte paramByte1, byte paramByte2, short paramShort4, short paramShort5, short paramShort6, short paramShort7) {
        LsEventSender.getInstance().sendMultiControllerInput(paramShort1, paramShort2, paramShort3, paramByte1, paramByte2, paramShort4, paramShort5, paramShort6, paramShort7);
    }

    @Override
    public void start() {
        // start() stops the player.
        VIULogger.water(3,"VRTCConnection", "stopConnection");
        if (player != null){
            player.stop();
        }
    }

    @Override
    public void stop() {
        return;
    }

    @Override
    public void setMuted(boolean paramBoolean) {
        if (player != null){
            player.changeEncodeFormat(paramBoolean);
        }
    }

    @Override
    public void sendData(byte[] paramArrayOfByte, int paramInt) {
        LsEventSender.getInstance().sendBytes(paramArrayOfByte, paramInt);
    }
    @Override
    public void sendGameData(byte[] key) {
        LsEventSender.getInstance().sendRaw(key);
    }

    @Override
    public void sendTouchEvent(byte touchType, byte index, byte paramByte2, short x, short y) {
        LsEventSender.getInstance().sendTouchEvent(touchType, index, paramByte2, x, y);
    }

    public VRTCPlayer getPlayer() {
        return player;
    }
}
