package com.privilin.hmcp.cloud.video.observer;

import com.privilin.hmcp.listeners.WebSocketObserver;

/**
 * Waits for a websocket to open or close and tells the callback once.
 */
public class WebSocketOpenObserver implements WebSocketObserver {

    private WebSocketStateCallback mCallback;

    public WebSocketOpenObserver(WebSocketStateCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onOpen() {
        // Reads the field once, so a release() on another thread between the null check and the
        // call cannot leave a null to call.
        WebSocketStateCallback callback = mCallback;
        if (callback != null) {
            callback.onOpen();
        }
    }

    @Override
    public void onClose(int code, String reason) {
        WebSocketStateCallback callback = mCallback;
        if (callback != null) {
            callback.onClose();
        }
    }

    @Override
    public void onMessage(String message) {
    }

    /**
     * After this, open and close events are dropped and the callback is no longer reachable from
     * here.
     */
    public void release() {
        mCallback = null;
    }

    public interface WebSocketStateCallback {
        void onOpen();

        void onClose();
    }
}
