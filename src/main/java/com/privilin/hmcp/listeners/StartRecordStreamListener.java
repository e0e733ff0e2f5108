package com.privilin.hmcp.listeners;

/**
 * Reports the start outcome as a success flag and a message.
 */
public interface StartRecordStreamListener {
    void onStartRecordStream(boolean success, String message);
}
