package com.draletro.play.binding.video;

/**
 * Turns a running byte counter into per-interval deltas.
 */
public class TrafficCounter {
    private int last;

    public void reset(int value) {
        last = value;
    }

    public int update(int value) {
        int delta = value - last;
        last = value;
        return Math.max(delta, 0);
    }
}
