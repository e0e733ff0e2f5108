package com.privilin.hmcp.listeners;

/**
 * Receives the order messages of a cloud-file websocket.
 */
public interface OrderListener {
    /**
     * Each message arrives whole, as a raw String.
     */
    void onMessage(String message);
}
