/*
 * Returns the milliseconds between the given timestamp (zero means now) and the wall-clock time of
 * the previous call, and gives about zero on the first call.
 */
package com.draletro.core.datareport.qualityReport.math;

public class ElapsedTimer {
    long lastTimestamp;

    public long elapsedSince(long timeStamp) {
        if (timeStamp == 0) {
            timeStamp = System.currentTimeMillis();
        }

        if (lastTimestamp <= 0) {
            lastTimestamp = System.currentTimeMillis();
        }

        int value = (int) (timeStamp - lastTimestamp);

        // The next baseline is the current time, not the timestamp passed in.
        lastTimestamp = System.currentTimeMillis();
        return value;
    }

    public void reset() {
        lastTimestamp = 0;
    }
}
