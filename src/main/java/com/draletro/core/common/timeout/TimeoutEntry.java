package com.draletro.core.common.timeout;

/**
 * One countdown of TimeoutManager: fires when elapsed reaches interval; remaining counts the
 * firings left (0 fires once, negative repeats until unregistered).
 */
class TimeoutEntry {

    final String key;
    final long interval;
    final TimeoutCallback callback;
    volatile int remaining;
    volatile long elapsed;
    volatile boolean paused;

    TimeoutEntry(String key, long interval, int repeat, TimeoutCallback callback) {
        this.key = key;
        this.interval = interval;
        this.remaining = repeat;
        this.callback = callback;
    }

    void addElapsed(long time) {
        elapsed += time;
    }

    /**
     * Only elapsed is cleared; remaining and paused are kept.
     */
    void reset() {
        elapsed = 0;
    }
}
