package com.privilin.hmcp.listeners;

public interface HmcpVideoPlayerListener {
    void onError(int a0, int a1);

    void onFirstFrameArrival();

    void onPlayerRelease();

    void onPlayerStop();
}
