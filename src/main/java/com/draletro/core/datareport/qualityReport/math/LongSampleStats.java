/*
 * Holds long samples in a synchronized list; the average comes back as an int and the percentile
 * value is the last element of the percentile list. With no samples stored, the percentile value
 * is 0.
 */
package com.draletro.core.datareport.qualityReport.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LongSampleStats {
    long lastAddTimestamp;
    List<Long> values;

    public LongSampleStats() {
        values = Collections.synchronizedList(new ArrayList<Long>());
    }

    public synchronized int getAverage() {
        return MathUtils.averageLong(values);
    }

    public synchronized long getPercentileValue(float percentile) {
        List<Long> precentileList = MathUtils.percentileLongList(values, percentile);
        if (precentileList.size() > 0) {
            return precentileList.get(precentileList.size() - 1);
        }
        return 0;
    }

    public synchronized void addValue(Long num) {
        values.add(num);
        lastAddTimestamp = System.currentTimeMillis();
    }
}
