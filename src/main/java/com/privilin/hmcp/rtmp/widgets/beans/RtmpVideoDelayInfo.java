package com.privilin.hmcp.rtmp.widgets.beans;

import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;

/**
 * Delay figures of an RTMP stream, taken from the player's frame delay info.
 */
public class RtmpVideoDelayInfo extends VideoDelayInfo {
    private final long receiveFrames;
    private final long decodeFrames;
    private int decodeType;

    /**
     * A null info gives zero counts. decodeType is not taken from info; it stays 0 until
     * setDecodeType is called.
     */
    public RtmpVideoDelayInfo(FrameDelayInfo info) {
        this.receiveFrames = info == null ? 0 : info.receiveFrames;
        this.decodeFrames = info == null ? 0 : info.decodeFrames;
    }

    public long getReceiveFrames() {
        return receiveFrames;
    }

    public long getDecodeFrames() {
        return decodeFrames;
    }

    public int getDecodeType() {
        return decodeType;
    }

    public void setDecodeType(int decodeType) {
        this.decodeType = decodeType;
    }
}
