package com.privilin.hmcp.business;

import com.privilin.hmcp.listeners.WebSocketObserver;

/**
 * The session's sockets as the features see them: access, instance ws-server and upload.
 */
public interface IWebSocket {

    boolean isConnect(WebSocketManager.WebSocketType type);

    /**
     * Both send methods return false when the socket of that type is not connected; the frame is
     * then dropped, not queued.
     */
    boolean sendTextMessage(WebSocketManager.WebSocketType type, String message);

    boolean sendBinaryMessage(WebSocketManager.WebSocketType type, byte[] data);

    void addObserver(WebSocketManager.WebSocketType type, WebSocketObserver observer);

    void removeObserver(WebSocketManager.WebSocketType type, WebSocketObserver observer);

    void connect2Upload(String url, WebSocketManager.SimpleTransmissionConnectionHandler handler);

    void disconnect2Upload();
}
