package com.draletro.core.datareport.qualityReport.math;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Statistics over the sample lists of the quality reports.
 */
public class MathUtils {

    /**
     * Second of the current minute, 0 to 59.
     */
    public static int currentSecond() {
        return Calendar.getInstance().get(Calendar.SECOND);
    }

    /**
     * Tick number within the current minute, 1 to 60; 60 is the minute's last tick.
     */
    public static int tickCount() {
        return currentSecond() + 1;
    }

    public static int max(List<Integer> values) {
        int max = Integer.MIN_VALUE;
        for (Integer v : snapshot(values)) {
            max = Math.max(max, v);
        }
        // The empty check comes after the loop, so an empty list returns 0 rather than the
        // MIN_VALUE start.
        return values.isEmpty() ? 0 : max;
    }

    public static int min(List<Integer> values) {
        int min = Integer.MAX_VALUE;
        for (Integer v : snapshot(values)) {
            min = Math.min(min, v);
        }
        // An empty list returns 0 rather than the MAX_VALUE start.
        return values.isEmpty() ? 0 : min;
    }

    public static int average(List<Integer> values) {
        List<Integer> copy = snapshot(values);
        if (copy.isEmpty()) {
            return 0;
        }
        long sum = 0;
        for (Integer v : copy) {
            sum += v;
        }
        // The sum is a long, so many large samples cannot overflow it. The division truncates: 1
        // and 2 average to 1.
        return (int) (sum / copy.size());
    }

    public static int averageLong(List<Long> values) {
        List<Long> copy = snapshot(values);
        if (copy.isEmpty()) {
            return 0;
        }
        long sum = 0;
        for (Long v : copy) {
            sum += v;
        }
        // Integer division truncates, as in average.
        return (int) (sum / copy.size());
    }

    public static int range(List<Integer> values) {
        return max(values) - min(values);
    }

    public static double stdDev(List<Integer> values) {
        List<Integer> copy = snapshot(values);
        if (copy.isEmpty()) {
            return 0;
        }
        double mean = 0;
        for (Integer v : copy) {
            mean += v;
        }
        mean /= copy.size();
        double sum = 0;
        for (Integer v : copy) {
            sum += (v - mean) * (v - mean);
        }
        // Population deviation, dividing by n rather than n - 1: the values 2 and 4 give 1.
        return Math.sqrt(sum / copy.size());
    }

    /**
     * The smallest values, sorted, up to the given percentile (a fraction, 0 to 1) of the sample
     * count; e.g. 0.95 of 20 values keeps the 19 smallest.
     */
    public static List<Integer> percentileList(List<Integer> values, float percentile) {
        List<Integer> sorted = snapshot(values);
        Collections.sort(sorted);
        return new ArrayList<>(sorted.subList(0, percentileCount(sorted.size(), percentile)));
    }

    public static List<Long> percentileLongList(List<Long> values, float percentile) {
        List<Long> sorted = snapshot(values);
        Collections.sort(sorted);
        return new ArrayList<>(sorted.subList(0, percentileCount(sorted.size(), percentile)));
    }

    static int percentileCount(int size, float percentile) {
        // Going through Float.toString keeps the decimal value exact. 0.1f times 10 as a float is
        // just above 1 and would round up to 2; as "0.1" it gives 1. CEILING rounds any fraction
        // up, so 0.95 of 21 samples (19.95) keeps 20.
        int count = new BigDecimal(Float.toString(percentile)).multiply(BigDecimal.valueOf(size))
                .setScale(0, RoundingMode.CEILING).intValue();
        // Clamped to 0 through size, so a percentile outside 0 to 1 cannot make subList throw.
        return Math.max(0, Math.min(size, count));
    }

    private static <T> List<T> snapshot(List<T> values) {
        // A null list counts as empty.
        if (values == null) {
            return new ArrayList<>();
        }
        // Copying while holding the list's monitor keeps out writers that lock the same list, as
        // Collections.synchronizedList does. Every statistic then works on the copy.
        synchronized (values) {
            return new ArrayList<>(values);
        }
    }
}
