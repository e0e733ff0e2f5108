package com.privilin.hmcp.rtc.widgets.beans;

import com.privilin.hmcp.beans.VideoDelayInfo;

import org.webrtc.privilin.HmFrameDelayInfo;

/**
 * Delay figures of a WebRTC stream, taken from the engine's frame delay info.
 */
public class RtcVideoDelayInfo extends VideoDelayInfo {
    /**
     * The engine rates and the clock values are fixed at construction; the board type, game fps
     * and real rates are set later through setters and stay null or 0 until then.
     */
    private final long frameRateOutput;
    private final long frameRateDecode;
    private final long clockDiffUse;
    private final boolean isReport;
    private String boardType;
    private int gameRealFps;
    private long realFrameRateDecode;
    private long realFrameRateOutput;

    public RtcVideoDelayInfo(HmFrameDelayInfo info, long clockDiffUse, boolean isReport) {
        // A null info leaves both frame rates at 0 instead of throwing.
        this.frameRateOutput = info == null ? 0 : info.getFrameRateOutput();
        this.frameRateDecode = info == null ? 0 : info.getFrameRateDecode();
        this.clockDiffUse = clockDiffUse;
        this.isReport = isReport;
    }

    public long getFrameRateOutput() {
        return frameRateOutput;
    }

    public long getFrameRateDecode() {
        return frameRateDecode;
    }

    public long getClockDiffUse() {
        return clockDiffUse;
    }

    public boolean isReport() {
        return isReport;
    }

    public String getBoardType() {
        return boardType;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    public int getGameRealFps() {
        return gameRealFps;
    }

    public void setGameRealFps(int gameRealFps) {
        this.gameRealFps = gameRealFps;
    }

    public long getRealFrameRateDecode() {
        return realFrameRateDecode;
    }

    public void setRealFrameRateDecode(long realFrameRateDecode) {
        this.realFrameRateDecode = realFrameRateDecode;
    }

    public long getRealFrameRateOutput() {
        return realFrameRateOutput;
    }

    public void setRealFrameRateOutput(long realFrameRateOutput) {
        this.realFrameRateOutput = realFrameRateOutput;
    }
}
