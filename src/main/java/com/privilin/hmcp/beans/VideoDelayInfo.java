package com.privilin.hmcp.beans;

/**
 * Delay figures of the playing stream: network delay in ms, frame rate and bit rate.
 */
public class VideoDelayInfo {
    /**
     * Protected so that subclasses can fill them directly.
     */
    protected int netDelay;
    protected long videoFps;
    protected long bitRate;

    public int getNetDelay() {
        return netDelay;
    }

    public void setNetDelay(int netDelay) {
        this.netDelay = netDelay;
    }

    public long getVideoFps() {
        return videoFps;
    }

    public void setVideoFps(long videoFps) {
        this.videoFps = videoFps;
    }

    public long getBitRate() {
        return bitRate;
    }

    public void setBitRate(long bitRate) {
        this.bitRate = bitRate;
    }
}
