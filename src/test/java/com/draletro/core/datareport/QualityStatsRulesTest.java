package com.draletro.core.datareport;

import static org.junit.Assert.assertEquals;

import com.draletro.core.datareport.qualityReport.entity.BucketConverter;
import com.draletro.core.datareport.qualityReport.entity.DelayStats;
import com.draletro.core.datareport.qualityReport.helper.StreamDataDecoder;
import com.draletro.core.datareport.qualityReport.math.MathUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules the quality reports are built on: histogram buckets, percentiles and the decoding of
 * the server's statistics packets.
 */
public class QualityStatsRulesTest {

    @Test
    public void histogramFoldsIntoAscendingBuckets() {
        Map<Integer, Integer> histogram = new LinkedHashMap<>();
        histogram.put(25, 1);
        // Keys go in out of order, yet the buckets still come out ascending.
        histogram.put(3, 2);
        histogram.put(21, 4);
        histogram.put(10, 1);

        List<BucketConverter.Bucket> buckets = BucketConverter.toBuckets(histogram);

        // 3 keeps its own bucket with count 2, and 10 opens 10 to 19. 21 and 25 share the bucket
        // from 20, with count 4 + 1 = 5.
        assertEquals(3, buckets.size());
        assertEquals(3, buckets.get(0).start);
        assertEquals(3, buckets.get(0).end);
        assertEquals(2, buckets.get(0).count);
        assertEquals(10, buckets.get(1).start);
        assertEquals(19, buckets.get(1).end);
        assertEquals(20, buckets.get(2).start);
        assertEquals(5, buckets.get(2).count);
    }

    @Test
    public void percentileKeepsTheSmallestShare() {
        List<Integer> values = Arrays.asList(5, 1, 4, 2, 3, 9, 8, 7, 6, 10);
        // 0.9 of ten values keeps the nine smallest, sorted. The average 55 / 10 truncates to 5,
        // and the range is 10 - 1 = 9.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9), MathUtils.percentileList(values, 0.9f));
        assertEquals(5, MathUtils.average(values));
        assertEquals(9, MathUtils.range(values));
        // An empty list averages to 0.
        assertEquals(0, MathUtils.average(Arrays.<Integer>asList()));
    }

    @Test
    public void statisticsPacketDecodesFourValuesPerEntry() {
        // Nine values make two groups of four, read as jank, decode delay, render time and delay
        // count. The last value, 99, is dropped.
        List<DelayStats> stats = StreamDataDecoder.decode(9, new short[]{10, 20, 30, 40, 11, 21, 31, 41, 99});

        assertEquals("a trailing partial group is dropped", 2, stats.size());
        assertEquals(10, stats.get(0).getBigJankTime());
        assertEquals(20, stats.get(0).getDecodeDelay());
        assertEquals(30, stats.get(0).getRenderTime());
        assertEquals(41, stats.get(1).getDelayCount());
    }
}
