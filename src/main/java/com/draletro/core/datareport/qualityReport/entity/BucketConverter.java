package com.draletro.core.datareport.qualityReport.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Folds a value-to-count histogram into ascending buckets: values below 10 keep a bucket each,
 * larger values share one bucket per ten (10-19, 20-29, ...).
 */
public class BucketConverter {

    static final int WIDTH = 10;

    public static class Bucket {
        public int start;
        public int end;
        public int count;

        Bucket(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    public static List<Bucket> toBuckets(Map<Integer, Integer> histogram) {
        List<Bucket> buckets = new ArrayList<>();
        if (histogram == null || histogram.isEmpty()) {
            return buckets;
        }
        TreeMap<Integer, Bucket> byStart = new TreeMap<>();
        for (Map.Entry<Integer, Integer> entry : histogram.entrySet()) {
            // Entries with a null key or count are skipped.
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            int value = entry.getKey();
            // E.g. 27 gives bucket 20 to 29 and 7 gives 7 to 7; negative values are below 10, so
            // each keeps its own bucket.
            int start = value < WIDTH ? value : value - Math.floorMod(value, WIDTH);
            int end = value < WIDTH ? value : start + WIDTH - 1;
            Bucket bucket = byStart.get(start);
            if (bucket == null) {
                bucket = new Bucket(start, end);
                byStart.put(start, bucket);
            }
            // Counts of values that share a bucket are summed, e.g. 21 and 28 both add to 20 to
            // 29.
            bucket.count += entry.getValue();
        }
        // TreeMap order gives the buckets ascending by start.
        buckets.addAll(byStart.values());
        return buckets;
    }
}
