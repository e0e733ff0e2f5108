package com.privilin.hmcp.cloud.video.strategy;

import java.util.Arrays;

/**
 * Hands out the intervals of a schedule one by one; -1 once the schedule is used up.
 */
abstract class IntervalStrategy {
    private final long[] mIntervals;
    private int mIndex;

    IntervalStrategy(long[] intervals) {
        // A null schedule becomes empty, so getInterval returns -1 at once and isValid is false.
        mIntervals = intervals == null ? new long[0] : intervals;
    }

    public long getInterval() {
        if (mIndex >= mIntervals.length) {
            return -1L;
        }
        // Post-increment hands out each entry once: {1000, 2000} gives 1000, then 2000, then -1.
        return mIntervals[mIndex++];
    }

    public boolean isValid() {
        return mIndex < mIntervals.length;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{used=" + mIndex + ", intervals=" + Arrays.toString(mIntervals) + "}";
    }
}
