package com.draletro.core.datacenter.entity;

/**
 * One stall seen while rendering: when, how bad (level 1 to 3), how long and at which frame.
 */
public class LaggedDetail {

    public long mTimeStamp;
    public int mLevel;
    public int mDurationMs;
    public int mLaggedFrame;

    /**
     * Values are stored as given; level and duration are not range-checked, and all fields stay
     * public and mutable.
     */
    public LaggedDetail(long timeStamp, int level, int durationMs, int laggedFrame) {
        this.mTimeStamp = timeStamp;
        this.mLevel = level;
        this.mDurationMs = durationMs;
        this.mLaggedFrame = laggedFrame;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getDuration() {
        return mDurationMs;
    }
}
