package com.privilin.hmcp.listeners;

/**
 * Has the same shape as OnSendWsMessageListener: a sent flag and a message.
 */
public interface OnSendMessageListener {
    void result(boolean sent, String message);
}
