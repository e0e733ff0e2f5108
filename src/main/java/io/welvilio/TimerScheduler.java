package io.welvilio;

/**
 * A statistic that is driven by a periodic tick rather than by its own timer.
 */
public interface TimerScheduler {
    /**
     * timestamp is the time of the tick that invoked this statistic.
     */
    void onInvoked(long timestamp);
}
