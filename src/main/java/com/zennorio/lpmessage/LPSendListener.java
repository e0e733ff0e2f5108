package com.zennorio.lpmessage;

/**
 * Gets the outcome of a message sent through lpSendMessage.
 */
public interface LPSendListener {
    /**
     * @param result true when the peer answered, false on timeout
     * @param mid    the id of the message sent
     */
    void onResult(boolean result, String mid);
}
