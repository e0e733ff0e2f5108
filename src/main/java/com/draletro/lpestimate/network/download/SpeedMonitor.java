package com.draletro.lpestimate.network.download;

import com.draletro.lpestimate.util.Logger;

/**
 * Logs the average speed of a download once a second from the chunks it receives.
 */
public class SpeedMonitor {
    private final String name;
    private long firstTimeMs;
    private long lastLogMs;
    private long totalBytes;

    public SpeedMonitor(String name) {
        this.name = name;
    }

    public void onBytesReceived(long timeMs, int bytes) {
        // A firstTimeMs of 0 means no chunk yet, so the first chunk sets both times.
        if (firstTimeMs == 0) {
            firstTimeMs = timeMs;
            lastLogMs = timeMs;
        }
        totalBytes += bytes;
        if (timeMs - lastLogMs >= 1000) {
            lastLogMs = timeMs;
            // Bytes per millisecond is kB/s: 500000 bytes over 2000 ms logs 250. The 1000 ms check
            // above keeps the divisor above 0.
            Logger.debug("SpeedMonitor", name + " avg speed: " + totalBytes / (timeMs - firstTimeMs) + "kB/s");
        }
    }
}
