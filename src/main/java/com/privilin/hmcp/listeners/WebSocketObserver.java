package com.privilin.hmcp.listeners;

/**
 * onClose gets the close code and reason; onOpen takes no arguments.
 */
public interface WebSocketObserver {
    void onClose(int code, String reason);

    void onMessage(String message);

    void onOpen();
}
