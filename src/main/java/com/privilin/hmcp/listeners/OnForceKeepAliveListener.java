package com.privilin.hmcp.listeners;

/**
 * The keep-alive outcome arrives as a flag and a message.
 */
public interface OnForceKeepAliveListener {
    void onKeepAlive(boolean success, String message);
}
