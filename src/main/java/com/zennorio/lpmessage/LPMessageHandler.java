package com.zennorio.lpmessage;

public interface LPMessageHandler {
    /**
     * Called with each incoming message, its id and payload.
     */
    void onReceiveMessage(LPMessageInfo messageInfo);
}
