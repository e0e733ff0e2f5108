package com.privilin.hmcp.listeners;

/**
 * Start and stop each report a flag and an Object message, not a String.
 */
public interface OnLivingListener {
    void startLiving(boolean success, Object msg);

    void stopLiving(boolean success, Object msg);
}
