package com.privilin.hmcp.listeners;

public interface OnSendWsMessageListener {
    void result(boolean a0, String a1);
}
