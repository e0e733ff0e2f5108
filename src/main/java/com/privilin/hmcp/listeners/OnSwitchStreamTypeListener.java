package com.privilin.hmcp.listeners;

/**
 * Unlike OnStreamTypeChangeListener, this reports a switch outcome as a flag and a message.
 */
public interface OnSwitchStreamTypeListener {
    void onSwitchStreamType(boolean success, String message);
}
