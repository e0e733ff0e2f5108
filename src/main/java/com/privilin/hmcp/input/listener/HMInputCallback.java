package com.privilin.hmcp.input.listener;

/**
 * Events of an IHMInputSender, registered through setCallback.
 */
public interface HMInputCallback {
    void onClockDiffChange(long diffTime, int delay);

    void onConnect(boolean result);

    void onDisconnect(int code, String reason, boolean result);

    void onFirstDiffClockSuccess(long diffTime);

    void onHeartBeatSuccess();

    void onTextMessage(String payload);
}
