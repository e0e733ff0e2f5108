package com.privilin.hmcp.utils;

/**
 * The clock difference to the instance measured by the input channel's ping-pong: the difference,
 * the ping-pong time it was measured with, and the stream it belongs to. setResetDiffTime asks
 * the next measurement to replace the stored one whatever its ping-pong time.
 */
public class FrameNetDelayInfo {
    /**
     * One process-wide instance; every method locks on it.
     */
    private static final FrameNetDelayInfo INSTANCE = new FrameNetDelayInfo();

    private long clockDiffTime;
    private int pingPongTime;
    private long screenStreamStartTime;
    private boolean resetDiffTime;

    public static FrameNetDelayInfo getInstance() {
        return INSTANCE;
    }

    /**
     * All three values are stored together and any pending reset request is cleared, so exactly
     * one measurement serves a request.
     */
    public synchronized void setDiffTime(long clockDiffTime, int pingPongTime, long screenStreamStartTime) {
        this.clockDiffTime = clockDiffTime;
        this.pingPongTime = pingPongTime;
        this.screenStreamStartTime = screenStreamStartTime;
        this.resetDiffTime = false;
    }

    /**
     * Each getter locks on its own. A setDiffTime between two getter calls can mix values from two
     * measurements.
     */
    public synchronized long getClockDiffTime() {
        return clockDiffTime;
    }

    public synchronized int getPingPongTime() {
        return pingPongTime;
    }

    public synchronized long getScreenStreamStartTime() {
        return screenStreamStartTime;
    }

    public synchronized boolean isResetDiffTime() {
        return resetDiffTime;
    }

    public synchronized void setResetDiffTime(boolean resetDiffTime) {
        this.resetDiffTime = resetDiffTime;
    }
}
