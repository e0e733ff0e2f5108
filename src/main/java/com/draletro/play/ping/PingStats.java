package com.draletro.play.ping;

public class PingStats {
    private final int times;
    private final int lostCount;
    private final float minTime;
    private final float avgTime;
    private final float maxTime;

    /**
     * All times are in ms. avg counts answered pings only, and min, avg and max are 0 when nothing
     * answered.
     */
    public PingStats(int times, int lostCount, float minTime, float avgTime, float maxTime) {
        this.times = times;
        this.lostCount = lostCount;
        this.minTime = minTime;
        this.avgTime = avgTime;
        this.maxTime = maxTime;
    }

    public int getTimes() {
        return times;
    }

    public int getLostCount() {
        return lostCount;
    }

    public float getMinTime() {
        return minTime;
    }

    public float getAvgTime() {
        return avgTime;
    }

    public float getMaxTime() {
        return maxTime;
    }
}
