package com.privilin.hmcp.listeners;

public interface WebSocketObserver {
    void onClose(int a0, String a1);

    void onMessage(String a0);

    void onOpen();
}
