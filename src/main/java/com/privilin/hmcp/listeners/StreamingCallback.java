package com.privilin.hmcp.listeners;

public interface StreamingCallback {
    void onFreeze();

    void onRemoteVideoEncodeChange(String a0, int a1, int a2, int a3);
}
