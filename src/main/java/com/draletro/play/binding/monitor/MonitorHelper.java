package com.draletro.play.binding.monitor;

public class MonitorHelper {

    public static void release() {
        // Stops the instance from StreamMonitor.getInstance, not a per-call copy.
        StreamMonitor.getInstance().stop();
    }
}
