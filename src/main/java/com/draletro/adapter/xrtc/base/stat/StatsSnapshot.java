package com.draletro.adapter.xrtc.base.stat;

/**
 * One stats report of a VRTC session: rates and sizes parsed by WebRtcStatsParser plus the render
 * and buffer counters the player fills in. Sizes are in pixels, times in milliseconds, bitrates in
 * bits per second and loss rates in percent.
 */
public class StatsSnapshot {
    /**
     * Render and buffer counters that the player fills in.
     */
    public int bufferedFrames;
    public int lostFrames;
    public int pauseCount;
    public int streamDelay;
    public int hitchCount;
    public int hitchTime;
    public int renderFrames;
    public int renderTime;
    public int decodedFrames;
    public int decodeTime;
    public int packetDelay;

    /**
     * Values parsed from the WebRTC stats report.
     */
    public int frameWidth;
    public int frameHeight;
    public int totalRttMs;
    public int currentRttMs;
    public int videoBitrate;
    public int videoLossRate;
    public int decodeFps;
    public int receiveFps;
    public int decodeTimeMs;
    public int audioBitrate;
    public int audioLossRate;
    public int downloadSpeed;
    public int rtt;
    public int rttDetail;
    public boolean codecBlocked;

    /**
     * A snapshot taken before the first decoded key frame has no picture size and says nothing
     * about the stream yet.
     */
    public boolean isValid() {
        // Only the size decides: 1920x1080 with zero bitrate is valid, 0x0 is not.
        return frameWidth > 0 && frameHeight > 0;
    }

    @Override
    public String toString() {
        // The player counters are left out of this text.
        return "StatsSnapshot{" +
                "size=" + frameWidth + "x" + frameHeight +
                ", rtt:" + currentRttMs + "/" + totalRttMs +
                ", videoBitrate:" + videoBitrate +
                ", videoLossRate:" + videoLossRate +
                ", receiveFps:" + receiveFps +
                ", decodeFps:" + decodeFps +
                ", decodeTimeMs:" + decodeTimeMs +
                ", audioBitrate:" + audioBitrate +
                ", audioLossRate:" + audioLossRate +
                ", downloadSpeed:" + downloadSpeed +
                ", codecBlocked:" + codecBlocked +
                '}';
    }
}
