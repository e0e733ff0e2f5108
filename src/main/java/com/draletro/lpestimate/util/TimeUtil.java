package com.draletro.lpestimate.util;

/**
 * Monotonic clock readings; they share their base with ClockHelper, so presentation times made
 * here can be compared with its milliseconds.
 */
public class TimeUtil {

    /**
     * Microseconds on the same base as nowMs: nowMs() * 1000 matches this reading to within 1000
     * us.
     */
    public static long currentTimeUs() {
        return System.nanoTime() / 1000;
    }

    public static long nowMs() {
        return System.nanoTime() / 1000000;
    }
}
