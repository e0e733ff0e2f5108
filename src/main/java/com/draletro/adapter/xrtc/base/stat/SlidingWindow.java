package com.draletro.adapter.xrtc.base.stat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps the last {@code capacity} values, oldest first; adding to a full window drops the oldest.
 */
public class SlidingWindow<T> implements Iterable<T> {
    private final int capacity;
    private final ArrayDeque<T> values;

    public SlidingWindow(int capacity) {
        this.capacity = capacity;
        // Only the starting size of the deque; add enforces the window size.
        this.values = new ArrayDeque<>(capacity);
    }

    public synchronized void add(T value) {
        // Example: capacity 3, adding 1, 2, 3, 4 leaves 2, 3, 4.
        if (values.size() == capacity) {
            values.pollFirst();
        }
        values.addLast(value);
    }

    /**
     * Iterates over a copy, so the window may change while it is read.
     */
    @Override
    public synchronized Iterator<T> iterator() {
        // The copy is taken under the lock, so an add can never interleave with it.
        return new ArrayList<>(values).iterator();
    }
}
