/*
 * Sets up storage for weighted samples: a capacity, a fixed five-slot array, a growable list and a
 * cursor. Comparators order samples by key or by weight. The shown code only initializes this
 * state.
 */
package com.draletro.play.utils;

import java.util.ArrayList;
import java.util.Comparator;

public class PercentileTracker {

    private static final int MAX_RECENT_SAMPLE_COUNT = 5;

    private static final Comparator<PercentileTracker.Sample> INDEX_COMPARATOR = new Comparator<PercentileTracker.Sample>() {
        @Override
        public int compare(PercentileTracker.Sample a, PercentileTracker.Sample b) {
            // Orders by key, ascending, through subtraction.
            return a.key - b.key;
        }
    };

    private static final Comparator<PercentileTracker.Sample> VALUE_COMPARATOR = new Comparator<PercentileTracker.Sample>() {
        @Override
        public int compare(PercentileTracker.Sample a, PercentileTracker.Sample b) {
            // Orders by weight, ascending, returning 0 for equal weights.
            return a.weight < b.weight ? -1 : (b.weight < a.weight ? 1 : 0);
        }
    };

    private final int capacity;
    private final PercentileTracker.Sample[] slots;
    private final ArrayList<PercentileTracker.Sample> list;

    private int cursor;

    private static class Sample {
        public int key;
        public float weight;
    }


    public PercentileTracker(int capacity) {
        this.capacity = capacity;
        // The slot array is five long whatever capacity is passed, and cursor starts at -1.
        slots = new PercentileTracker.Sample[MAX_RECENT_SAMPLE_COUNT];
        list = new ArrayList<>();
        cursor = -1;
    }


}
