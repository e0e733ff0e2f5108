package com.draletro.core.datareport.qualityReport.helper;

import com.draletro.core.datareport.qualityReport.entity.DelayStats;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the value array of a quality statistics packet: every four values make one second's
 * entry (big jank time, decode delay, render time, delay count); a trailing partial group is
 * dropped.
 */
public class StreamDataDecoder {

    static final int FIELDS = 4;

    public static List<DelayStats> decode(int count, byte[] values) {
        long[] longs = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            // Widening keeps the sign, so a byte read as -1 stays -1.
            longs[i] = values[i];
        }
        return decode(count, longs);
    }

    public static List<DelayStats> decode(int count, short[] values) {
        long[] longs = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            longs[i] = values[i];
        }
        return decode(count, longs);
    }

    public static List<DelayStats> decode(int count, int[] values) {
        long[] longs = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            longs[i] = values[i];
        }
        return decode(count, longs);
    }

    public static List<DelayStats> decode(int count, long[] values) {
        List<DelayStats> result = new ArrayList<>();
        // count caps how much is read, e.g. count 10 with 12 values gives n 10; a count of 0 or
        // less yields an empty list.
        int n = Math.min(count, values.length);
        // Only whole groups of four are read: with n 10, entries start at 0 and 4, and the last
        // two values are dropped.
        for (int i = 0; i + FIELDS <= n; i += FIELDS) {
            DelayStats stats = new DelayStats();
            stats.setBigJankTime(values[i]);
            stats.setDecodeDelay(values[i + 1]);
            stats.setRenderTime(values[i + 2]);
            stats.setDelayCount(values[i + 3]);
            result.add(stats);
        }
        return result;
    }
}
