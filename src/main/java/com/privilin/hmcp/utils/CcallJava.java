package com.privilin.hmcp.utils;

import com.privilin.hmcp.beans.FrameDelayInfo;

/**
 * Where the player's frame statistics arrive; getFrameDelayInfoNow gives the latest counts.
 */
public class CcallJava {
    /**
     * getFrameDelayInfoNow returns this same object on every call, not a copy.
     */
    private final FrameDelayInfo mFrameDelayInfo = new FrameDelayInfo();

    public FrameDelayInfo getFrameDelayInfoNow() {
        return mFrameDelayInfo;
    }

    /**
     * Player events: frame delays, the first frame, statistics and delay reports.
     */
    public interface OnFrameDelayListener {
        void onFrameDelay(int interval, int decode, int render, float loss);

        void onFirstFrameArrival();

        void notifyStasticInfo(int what, long whatExtra, String whatMsg);

        void reportFrameDelayInfo(String msg);
    }
}
