package com.draletro.lpestimate.network.speed_adjuster;

import java.util.ArrayDeque;

/**
 * The last {@code capacity} int samples; an empty window reads 0 for last, max and average.
 */
public class SlidingWindow {
    private final int capacity;
    private final ArrayDeque<Integer> values;

    public SlidingWindow(int capacity) {
        this.capacity = capacity;
        this.values = new ArrayDeque<>(capacity);
    }

    public synchronized void add(int value) {
        // When the window is full, the oldest value is dropped before adding, so a positive
        // capacity is never exceeded.
        if (values.size() == capacity) {
            values.pollFirst();
        }
        values.addLast(value);
    }

    public synchronized int getLast() {
        return values.isEmpty() ? 0 : values.peekLast();
    }

    public synchronized int getMax() {
        int max = 0;
        boolean first = true;
        for (int value : values) {
            // The first value seeds max, so a window of only negative values returns its true max
            // rather than 0.
            if (first || value > max) {
                max = value;
                first = false;
            }
        }
        return max;
    }

    public synchronized double getAverage() {
        if (values.isEmpty()) {
            return 0;
        }
        // Summed as a long so that many large ints do not overflow before the division.
        long sum = 0;
        for (int value : values) {
            sum += value;
        }
        return (double) sum / values.size();
    }
}
