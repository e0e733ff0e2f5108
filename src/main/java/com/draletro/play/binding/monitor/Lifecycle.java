package com.draletro.play.binding.monitor;

public interface Lifecycle {
    /**
     * Called with a stats snapshot and its timestamp.
     */
    void onStats(long timestamp, MonitorStats stats);
}
