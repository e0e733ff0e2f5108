// Stand-in for the autobahn-style websocket library the SDK carries (not served): a small working
// replacement over Java-WebSocket 1.5.7.
package com.privilin.hmcp.websocket.exceptions;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
