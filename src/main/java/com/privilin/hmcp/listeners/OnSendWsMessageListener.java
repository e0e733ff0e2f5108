package com.privilin.hmcp.listeners;

/**
 * Has the same shape as OnSendMessageListener: a sent flag and a message.
 */
public interface OnSendWsMessageListener {
    void result(boolean sent, String message);
}
