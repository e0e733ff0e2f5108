package com.draletro.lpestimate.network;

/**
 * Speed in kB/s, loss rate in percent, jitter and average latency in milliseconds.
 */
public class NetworkEstimateResult {
    /**
     * In kB/s, the same unit the download listener reports.
     */
    private int speed;
    /**
     * A percent from 0 to 100, not a fraction: 1 lost of 5 is 20.
     */
    private float lossRate;
    private int jitterMs;
    private int averageLatencyMs;

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public float getLossRate() {
        return lossRate;
    }

    public void setLossRate(float lossRate) {
        this.lossRate = lossRate;
    }

    public int getJitterMs() {
        return jitterMs;
    }

    public void setJitterMs(int jitterMs) {
        this.jitterMs = jitterMs;
    }

    public int getAverageLatencyMs() {
        return averageLatencyMs;
    }

    public void setAverageLatencyMs(int averageLatencyMs) {
        this.averageLatencyMs = averageLatencyMs;
    }

    @Override
    public String toString() {
        return "NetworkEstimateResult{speed=" + speed + ", lossRate=" + lossRate + ", jitterMs=" + jitterMs
                + ", averageLatencyMs=" + averageLatencyMs + '}';
    }
}
