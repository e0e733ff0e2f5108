package com.draletro.lpestimate.player.helper;

import java.util.ArrayDeque;

/**
 * Time-windowed trackers for the test-clip renderers; samples older than the window are dropped
 * when a new one arrives.
 */
public class BufferPool {

    /**
     * Average render latency in milliseconds over the last windowMs.
     */
    public static class FrameLatencyTracker {
        /**
         * Compared with the age of the oldest sample in ms; a sample exactly windowMs old is kept,
         * because the test below is strict.
         */
        private final int windowMs;
        /**
         * Each entry is {timestampMs, latencyMs}, oldest first; latencySum always equals the sum
         * of the latencies held here.
         */
        private final ArrayDeque<long[]> samples = new ArrayDeque<>();
        private long latencySum;

        public FrameLatencyTracker(int windowMs) {
            this.windowMs = windowMs;
        }

        /**
         * Example with windowMs 1000: samples at 0 and 500, then one at 1200. The sample at 0 is
         * 1200 old and is dropped; the one at 500 stays.
         */
        public synchronized void addLatency(long latencyMs, long nowMs) {
            samples.addLast(new long[]{nowMs, latencyMs});
            latencySum += latencyMs;
            // With windowMs >= 0 the sample just added has age 0 and is never removed, so
            // peekFirst sees a non-empty deque here.
            while (nowMs - samples.peekFirst()[0] > windowMs) {
                latencySum -= samples.pollFirst()[1];
            }
        }

        public synchronized float getAverageLatency() {
            // An empty window gives 0. Latencies 10, 20 and 30 give 20.
            return samples.isEmpty() ? 0 : (float) latencySum / samples.size();
        }
    }

    /**
     * Average time between decoded frames in milliseconds over the last windowMs.
     */
    public static class DecodeTimeTracker {
        private final int windowMs;
        /**
         * Mark times in ms, oldest first; trimmed by the same strict age test as the latency
         * tracker.
         */
        private final ArrayDeque<Long> frameTimes = new ArrayDeque<>();

        public DecodeTimeTracker(int windowMs) {
            this.windowMs = windowMs;
        }

        public synchronized void markFrame(long nowMs) {
            frameTimes.addLast(nowMs);
            while (nowMs - frameTimes.peekFirst() > windowMs) {
                frameTimes.pollFirst();
            }
        }

        public synchronized float getAverageTime() {
            // Fewer than two marks hold no interval to measure.
            if (frameTimes.size() < 2) {
                return 0;
            }
            // Marks at 0, 16, 33 and 50 give (50 - 0) / 3, about 16.7 ms. The window span is split
            // evenly, so one long gap raises the whole average.
            return (float) (frameTimes.peekLast() - frameTimes.peekFirst()) / (frameTimes.size() - 1);
        }
    }
}
