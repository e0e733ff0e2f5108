package com.draletro.core.datareport.qualityReport.helper;

/**
 * Callbacks of PeriodTrigger: onTick each period with the time since the previous tick, onStop
 * once after stop() with the time since the last tick.
 */
public interface TickListener {

    /**
     * Called once per period. passedTimeMs is the time since the previous tick.
     */
    void onTick(long passedTimeMs);

    /**
     * Empty by default, so listeners that only count ticks need not handle stop.
     */
    default void onStop(long passedTimeMs) {
    }
}
