// Stand-in for the autobahn-style websocket library the SDK carries (not served): a small working
// replacement over Java-WebSocket 1.5.7.
package com.privilin.hmcp.websocket;

/**
 * Callbacks of a WebSocketConnection, delivered on the main thread; override what is needed.
 */
public class WebSocketConnectionHandler {

    public void onOpen() {
    }

    public void onClose(int code, String reason) {
    }

    public void onMessage(String payload) {
    }

    public void onMessage(byte[] payload, boolean isBinary) {
    }

    public void onPong(byte[] payload) {
    }
}
