package com.privilin.hmcp.listeners;

/**
 * Reports the outcome as a success flag plus a message.
 */
public interface OnEnableHighBitrateListener {
    void onEnableHighBitrate(boolean success, String msg);
}
