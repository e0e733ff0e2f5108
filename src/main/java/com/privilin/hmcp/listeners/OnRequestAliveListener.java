package com.privilin.hmcp.listeners;

public interface OnRequestAliveListener {
    void onKeepAliveTimeUp();

    void onRequestAliveResult(boolean a0, String a1);

    void onRequestAliveResult(boolean a0, Object a1);

    void onStopAliveResult(boolean a0, String a1);

    void onStopAliveResult(boolean a0, Object a1);
}
