/*
 * Plain holder of long delay and jank figures, all starting at zero; bigJankTime, decodeDelay,
 * renderTime and delayCount have getter and setter pairs, and nothing here derives one field from
 * another.
 */
package com.draletro.core.datareport.qualityReport.entity;

public class DelayStats {
    /**
     * startTime, endTime, sampleCount and totalDelay have no accessors, so only same-package code
     * can reach them.
     */
    long startTime = 0;
    long endTime = 0;

    long sampleCount = 0;
    long bigJankTime = 0;
    long renderTime = 0;
    long decodeDelay = 0;
    long delayCount = 0;
    long totalDelay = 0;

    public long getBigJankTime() {
        return bigJankTime;
    }

    public void setBigJankTime(long bigJankTime) {
        this.bigJankTime = bigJankTime;
    }

    public long getDecodeDelay() {
        return decodeDelay;
    }

    public void setDecodeDelay(long decodeDelay) {
        this.decodeDelay = decodeDelay;
    }

    public long getRenderTime() {
        return renderTime;
    }

    public void setRenderTime(long renderTime) {
        this.renderTime = renderTime;
    }

    public long getDelayCount() {
        return delayCount;
    }

    public void setDelayCount(long delayCount) {
        this.delayCount = delayCount;
    }
}
