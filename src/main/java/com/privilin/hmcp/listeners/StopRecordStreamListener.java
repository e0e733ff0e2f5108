package com.privilin.hmcp.listeners;

/**
 * Reports the stop outcome as a success flag and a message.
 */
public interface StopRecordStreamListener {
    void onStopRecordStream(boolean success, String message);
}
