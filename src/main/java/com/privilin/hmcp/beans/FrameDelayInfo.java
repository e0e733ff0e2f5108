package com.privilin.hmcp.beans;

public class FrameDelayInfo {
    /**
     * Both counters start at 0 and hold whatever the caller sets.
     */
    public long receiveFrames;
    public long decodeFrames;

    @Override
    public String toString() {
        return "FrameDelayInfo{receiveFrames=" + receiveFrames + ", decodeFrames=" + decodeFrames + "}";
    }
}
