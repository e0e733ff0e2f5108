package com.privilin.hmcp.input.sender;

import com.privilin.hmcp.input.HMInputConfig;
import com.privilin.hmcp.input.listener.HMInputCallback;

public interface IHMInputSender {
    void connect();

    void disConnected();

    boolean isConnected();

    /**
     * Returns whether the message was sent; isDiscardable as in onDeviceInputEvent.
     */
    boolean sendMessage(String message, boolean isDiscardable);

    void setCallback(HMInputCallback callback);

    void setConfig(HMInputConfig config);
}
