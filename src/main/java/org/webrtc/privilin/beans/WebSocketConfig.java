package org.webrtc.privilin.beans;

/**
 * interval and delay start at 0, which PingPongConfigUtil turns into its defaults.
 */
public class WebSocketConfig {
    public static final int PING_INTERVAL = 10;
    public static final int PING_TIME_OUT_COUNT_MAX = 3;
    private int interval;
    private int delay;
    private int trace;
    /**
     * Defaults of 10 and 3 apply unless setters override them; these fields get no fallback for
     * zero or negative values.
     */
    private int pingInterval = PING_INTERVAL;
    private int pingTimeOutCountMax = PING_TIME_OUT_COUNT_MAX;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getTrace() {
        return trace;
    }

    public void setTrace(int trace) {
        this.trace = trace;
    }

    public int getPingInterval() {
        return pingInterval;
    }

    public void setPingInterval(int pingInterval) {
        this.pingInterval = pingInterval;
    }

    public int getPingTimeOutCountMax() {
        return pingTimeOutCountMax;
    }

    public void setPingTimeOutCountMax(int pingTimeOutCountMax) {
        this.pingTimeOutCountMax = pingTimeOutCountMax;
    }

    @Override
    public String toString() {
        return "WebSocketConfig{" + "interval="
                + interval + ", delay="
                + delay + ", trace="
                + trace + ", pingInterval="
                + pingInterval + ", pingTimeOutCountMax="
                + pingTimeOutCountMax + '}';
    }
}
