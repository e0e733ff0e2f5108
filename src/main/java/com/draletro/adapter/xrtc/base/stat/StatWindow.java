package com.draletro.adapter.xrtc.base.stat;

import java.util.ArrayList;
import java.util.List;

/**
 * The last {@code capacity} samples, readable as a list from oldest to newest.
 */
public class StatWindow<T> {
    private final SlidingWindow<T> window;

    public StatWindow(int capacity) {
        window = new SlidingWindow<>(capacity);
    }

    public void add(T sample) {
        window.add(sample);
    }

    public List<T> toList() {
        List<T> list = new ArrayList<>();
        // Iteration runs over a snapshot, so a concurrent add cannot break it; each call returns a
        // new list.
        for (T sample : window) {
            list.add(sample);
        }
        return list;
    }
}
