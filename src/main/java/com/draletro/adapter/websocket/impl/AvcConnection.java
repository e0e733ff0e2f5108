/*
 * Manages three WebSocket channels, audio, video and control, to one host and port, each opened at
 * its own path over wss. When a channel opens, it sends that channel's handshake built from the
 * current play session. Received messages are routed by channel to the matching callback method.
 * The channel listeners report to a ConnectionGroup built in connect, which wraps the callback
 * given to the constructor. If any one channel closes or fails, all three are closed and a failure
 * is reported.
 */
package com.draletro.adapter.websocket.impl;

import android.text.TextUtils;
import android.util.Log;

import com.draletro.adapter.websocket.base.WebSocketTransport;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;

// 安卓音视频传输协议采用WebSocket作为传输协议, 提供Audio/Video/Control共3个连接
class AvcConnection {

    /**
     * Each socket is created once in the constructor and reused by every connect.
     */
    private WebSocketTransport audioSocket;
    private WebSocketTransport videoSocket;
    private WebSocketTransport controlSocket;

    /**
     * Set by connect and stopped by disconnect; null until connect first runs.
     */
    private ConnectionGroup connectionGroup;
    private ConnectionCallback callback;

    /**
     * One instance per channel, so each socket's events carry the channel type they came from.
     */
    private class ChannelListener implements WebSocketTransport.TransportListener{
        private ChannelType channel;
        private ConnectionCallback callback;
        public ChannelListener(ChannelType channel, ConnectionCallback callback){
            this.channel = channel;
            this.callback = callback;
        }
        @Override
        public void onOpen() {
            onConnected(channel, callback);
        }

        @Override
        public void onMessage(String message) {
            // Text frames are converted to bytes with the platform default charset and then
            // handled exactly like binary frames.
            onBinary(message.getBytes(Charset.defaultCharset()));
        }

        @Override
        public void onBinary(byte[] data) {
            onData(channel, data, callback);
        }

        @Override
        public void onClosed() {
            VIULogger.water(Log.DEBUG, "AVCConnection", "onClose.." + channel.mimeType());
            // Losing any one channel tears down all three sockets, so the remaining channels are
            // closed too.
            closeSockets();
            callback.onChannelFailed(1);
        }

        @Override
        public void onError(String error) {
            VIULogger.water(Log.DEBUG, "AVCConnection", "onError.." + channel.mimeType());
            closeSockets();
            // Errors and closes report the same value, so the callback cannot tell them apart.
            callback.onChannelFailed(1);
        }
    }

    public AvcConnection(String host, int port, ConnectionCallback callback){
        this.audioSocket = new OkHttpSocket(buildUri(host, port, "/audio"));
        this.videoSocket = new OkHttpSocket(buildUri(host, port, "/video"));
        this.controlSocket = new OkHttpSocket(buildUri(host, port, "/control"));
        this.callback = callback;
    }

    private static URI buildUri(String address, int port, String path){
        try {
            // Builds a wss URI from host, port and path with no user info, query or fragment; if
            // the parts are invalid, the exception is printed and null is returned.
            return new URI("wss", null, address, port, path, null, null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void onConnected(ChannelType type, ConnectionCallback callback){
        VIULogger.water(Log.DEBUG, "AVCConnection", "onConnected," + type.mimeType());
        // Each channel first sends a handshake built from the play session: video and audio each
        // send their own session id as a string packet.
        if(type == ChannelType.Video){
            this.videoSocket.send(buildVideoHandshake());
        } else if(type == ChannelType.Audio) {
            this.audioSocket.send(buildAudioHandshake());
        } else if (type == ChannelType.Control) {

            // On the control channel the session id packet is optional and is sent only when the
            // id is non-empty; the handshake header and then a ping always follow, in that order.
            String controlSessionId = DataCenter.getInstance().getLsSession().getControlSessionId();
            byte[] sessionPact = TextUtils.isEmpty(controlSessionId) ? null : PacketCreator.createStringPacket(controlSessionId);
            byte[] handshake = PacketCreator.createHandshakeHeader();
            byte[] ping = PacketCreator.createHeaderPing();

            if(sessionPact != null){
                this.controlSocket.send(sessionPact);
            }
            this.controlSocket.send(handshake);
            this.controlSocket.send(ping);
        }
        // Connection is reported only after the handshake bytes have been handed to the socket,
        // with 0 as the value for every channel.
        callback.onChannelConnected(0);
    }

    private void onData(ChannelType type, byte[] data, ConnectionCallback callback){
        if(type == ChannelType.Video){
            callback.onVideoData(data);
        } else if( type == ChannelType.Control){
            callback.onControlData(data);
        } else if(type == ChannelType.Audio){
            callback.onAudioData(data);
        }
    }

    private static byte[] buildAudioHandshake(){
        return PacketCreator.createStringPacket(DataCenter.getInstance().getLsSession().getASessionId());
    }

    private static byte[] buildVideoHandshake(){
        return PacketCreator.createStringPacket(DataCenter.getInstance().getLsSession().getVSessionId());
    }

    /**
     * Called from each channel's close and error callbacks as well as from disconnect, so a single
     * failure disconnects every socket.
     */
    private void closeSockets(){
        videoSocket.disconnect();
        audioSocket.disconnect();
        controlSocket.disconnect();
    }

    public void connect() {
        VIULogger.water(Log.DEBUG, "AVCConnection", "connect..");
        // A new group is built for each connect and shared by all three listeners, so every event
        // from this attempt reaches the same group.
        ConnectionGroup group = new ConnectionGroup(callback);
        videoSocket.connect(new ChannelListener(ChannelType.Video, group));
        audioSocket.connect(new ChannelListener(ChannelType.Audio, group));
        controlSocket.connect(new ChannelListener(ChannelType.Control, group));
        // The group is started only after all three socket connects have been requested.
        group.start();
        this.connectionGroup = group;
    }

    public void sendControl(byte[] data) {
        this.controlSocket.send(data);
    }

    public void disconnect() {
        // Connect must have run first, because each socket's disconnect closes the WebSocket that
        // its connect created.
        closeSockets();
        if(connectionGroup != null) {
            connectionGroup.stop();
        }
    }

    public void reset() {

    }
}
