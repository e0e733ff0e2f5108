package com.privilin.hmcp.listeners;

/**
 * onRemoteVideoEncodeChange passes the codec name, the frame rate and the frame size.
 */
public interface StreamingCallback {
    void onFreeze();

    void onRemoteVideoEncodeChange(String codec, int fps, int width, int height);
}
