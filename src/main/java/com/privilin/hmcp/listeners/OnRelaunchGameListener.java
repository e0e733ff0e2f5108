package com.privilin.hmcp.listeners;

/**
 * Reports the relaunch outcome as a success flag and a message.
 */
public interface OnRelaunchGameListener {
    void onRelaunchGame(boolean success, String msg);
}
