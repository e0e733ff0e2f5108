package com.privilin.hmcp.listeners;

public interface HmcpVideoPlayerListener {
    /**
     * Two codes: the framework error and the implementation error.
     */
    void onError(int frameworkErr, int implErr);

    void onFirstFrameArrival();

    void onPlayerRelease();

    void onPlayerStop();
}
