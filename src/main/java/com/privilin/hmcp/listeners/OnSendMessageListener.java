package com.privilin.hmcp.listeners;

public interface OnSendMessageListener {
    void result(boolean a0, String a1);
}
