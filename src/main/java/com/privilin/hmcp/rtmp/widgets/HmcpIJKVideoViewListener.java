package com.privilin.hmcp.rtmp.widgets;

/**
 * A custom player reports its lifecycle back through this, see setHmcpIJKVideoViewListener.
 */
public interface HmcpIJKVideoViewListener {

    void onFirstFrameArrival();

    void onError();

    void onPlayerRelease();

    void onPlayerStop();
}
