package com.draletro.lpestimate.network.download;

import java.util.ArrayDeque;

/**
 * Download speed over the last second: samples older than one second are dropped on update, and
 * the speed is the bytes left per millisecond of that second (kB/s).
 */
public class RateTracker {
    private static final long WINDOW_MS = 1000;

    private final ArrayDeque<long[]> samples = new ArrayDeque<>();
    private long bytesInWindow;
    private int speed;

    public synchronized void addSample(long timeMs, int bytes) {
        samples.addLast(new long[]{timeMs, bytes});
        bytesInWindow += bytes;
    }

    public synchronized void update(long nowMs) {
        // Only samples more than 1000 ms older than nowMs are dropped; a sample exactly 1000 ms
        // old still counts.
        while (!samples.isEmpty() && nowMs - samples.peekFirst()[0] > WINDOW_MS) {
            bytesInWindow -= samples.pollFirst()[1];
        }
        // Bytes over a 1000 ms window give kB/s directly: 250000 bytes kept gives 250. Speed
        // changes only here, not in addSample.
        speed = (int) (bytesInWindow / WINDOW_MS);
    }

    public synchronized int getSpeed() {
        return speed;
    }
}
