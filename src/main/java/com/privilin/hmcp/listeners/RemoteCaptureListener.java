package com.privilin.hmcp.listeners;

/**
 * Reports the capture outcome as a success flag and a message.
 */
public interface RemoteCaptureListener {
    void onResult(boolean success, String msg);
}
