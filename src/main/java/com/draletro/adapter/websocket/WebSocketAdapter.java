/*
 * Implements the stream connection contract over a TcpConnPresenter session. The session is
 * created on the first connect. A listener or renderers set before then are stored and applied at
 * creation, and ones set afterwards are pushed to the session directly, so either call order
 * works. Input methods encode their arguments with PacketCreator and send the bytes on the
 * session's control channel. While no session exists, those bytes are silently dropped.
 */
package com.draletro.adapter.websocket;

import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.websocket.impl.TcpConnPresenter;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;

public class WebSocketAdapter implements StreamConnection {

    /**
     * Null until the first connect; every later connect reuses the same instance.
     */
    private TcpConnPresenter session;
    private com.limelight.lightstream.a listener;
    private com.limelight.lightstream.av.video.VideoRenderer videoRenderer;
    private com.limelight.lightstream.av.audio.AudioRenderer audioRenderer;

    /**
     * Every outgoing packet passes through here; before the first connect the bytes are discarded
     * without any error.
     */
    private void send(byte[] data){
        if(session != null){
            session.sendControlData(data);
        }
    }

    @Override
    public int sendPacket(int streamType) {
        // Always returns 0 on this transport.
        return 0;
    }

    @Override
    public int connect(String host, int httpsPort, String appName, String verseion, int width, int height, int fps,
                       int bitrate, int packetSize, int audioChannelMask, int audioQuality, boolean streamingRemotely,
                       boolean playLocalAudio, int audioPacketDuration, int supportedVideoFormats,
                       byte[] remoteInputAesKey, byte[] remoteInputAesIv, int supportedHdrMode, int audioPackets,
                       long sessionTime, int sessionFlags, boolean reserved, int streamMode, String sessionId,
                       String signature, String extraInfo, int extraValue) {

        // Only the first call builds and configures the session; every call, the first included,
        // then starts the connection. None of the connect arguments are used.
        if(session == null){
            session = new TcpConnPresenter();
            session.init(com.draletro.core.datacenter.GlobalData.getAppContext());
            if(this.listener != null) {
                session.setStreamListener(this.listener);
            }
            // Renderers are applied only when a video renderer was stored, and the audio renderer
            // is passed along as stored, even if it is null.
            if(this.videoRenderer != null) {
                session.setRenders(this.videoRenderer, this.audioRenderer);
            }
        }
        session.startConnection();
        return 0;
    }

    @Override
    public void disconnect() {
        // The field keeps its reference after release, so a later connect calls startConnection on
        // this same session object.
        if(session != null){
            session.release();
        }
    }

    @Override
    public void sendMouseMove(byte buttonEvent, byte mouseButton) {
        send(PacketCreator.createControlRequest(buttonEvent, mouseButton));
    }

    @Override
    public void sendMouseEvent(byte eventType, byte button, byte modifiers, byte flags, short x, short y) {
        send(PacketCreator.createButtonEvent(eventType, button, modifiers, flags, x, y));
    }

    @Override
    public void sendTouchEvent(byte eventType, byte pointerId, byte pointerCount, short x, short y) {
        // The packet type follows the frame-rate setting: exactly 1 selects the pointer packet,
        // and any other value selects the touch packet.
        if (DataCenter.getInstance().getSettings().getFrameRate() == 1) {
            send(PacketCreator.createPointerEvent(eventType, pointerId, pointerCount, x, y));
        } else {
            send(PacketCreator.createTouchEvent(eventType, pointerId, pointerCount, x, y));
        }
    }

    @Override
    public void setListener(com.limelight.lightstream.a connectionListener) {
        this.listener = connectionListener;
        if(session != null){
            session.setStreamListener(connectionListener);
        }
    }

    @Override
    public void setRenderers(com.limelight.lightstream.av.video.VideoRenderer videoRenderer,
                             com.limelight.lightstream.av.audio.AudioRenderer audioRenderer) {
        this.videoRenderer = videoRenderer;
        this.audioRenderer = audioRenderer;
        if(session != null){
            session.setRenders(videoRenderer, audioRenderer);
        }
    }

    @Override
    public void sendMouseButton(short deltaX, short deltaY, byte flags) {
        send(PacketCreator.createSizeRequest(deltaX, deltaY, flags));
    }

    @Override
    public void sendControllerState(short controllerNumber, short activeGamepadMask, short buttonFlags,
                                    byte leftTrigger, byte rightTrigger, short leftStickX, short leftStickY,
                                    short rightStickX, short rightStickY) {
        send(PacketCreator.createControllerLayout(controllerNumber, activeGamepadMask, buttonFlags, leftTrigger,
                rightTrigger, leftStickX, leftStickY, rightStickX, rightStickY));
    }

    @Override
    public void setMuted(boolean muted) {

    }

    @Override
    public void sendData(byte[] data, int length) {
        // The whole array is sent, and the length argument is not used.
        send(data);
    }

    @Override
    public void start() {
        if(session != null){
            session.stopConnection();
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public void close() {
        // The stored listener is cleared as well as the session's, so a session created by a later
        // connect gets no listener unless setListener is called again; the session itself is not
        // released here.
        this.listener = null;
        if(session != null){
            session.setStreamListener((com.limelight.lightstream.a) null);
        }
    }

    @Override
    public void sendGameData(byte[] data) {
        send(PacketCreator.createFilePacket(data));
    }

    @Override
    public void sendKeyboardInput(short keyCode, byte keyMap, byte keyDirection) {
        send(PacketCreator.createInputCommand(keyCode, keyMap, keyDirection));
    }

    @Override
    public void sendMouseScroll(byte scrollClicks) {
        send(PacketCreator.createScrollCommand(scrollClicks));
    }
}
