/*
 * Collects int samples, such as delays or bitrates, in a synchronized list and answers statistics
 * about them. Every accessor except getValues and resetTimestamp locks the instance. getTrimmedMax
 * and capAndGetPercentile sort and rewrite the stored list in place. Later calls therefore see the
 * trimmed or capped samples, not the originals. recordDelta turns successive timestamps into
 * interval samples.
 */
package com.draletro.core.datareport.qualityReport.math;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.qualityReport.collection.PacketCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntSampleStats {
    long lastTimestamp;
    List<Integer> values;

    public IntSampleStats() {
        values = Collections.synchronizedList(new ArrayList<Integer>());
    }

    public synchronized int getAverage() {
        return MathUtils.average(values);
    }

    public synchronized void addAll(List<Integer> datas) {
        values.addAll(datas);
    }

    public synchronized int countDrops(float readjustRate) {
        int drops = 0;
        int lastBitrate = 0;
        for (int value : values) {
            // Counts drops from one sample to the next that reach the given share of the earlier
            // value, using integer percent. Example: rate 0.2, 1000 then 750 gives 25 ≥ 20, one
            // drop. Rises give a negative share and a zero earlier value is skipped, so neither
            // counts.
            if (lastBitrate > 0 && (lastBitrate - value) * 100 / lastBitrate >= (int) (readjustRate * 100)) {
                drops++;


            }
            lastBitrate = value;
        }

        return drops;
    }

    public synchronized void addValue(int num) {
        values.add(num);
        lastTimestamp = System.currentTimeMillis();
    }

    /**
     * 去掉不小于阈值的值后取分位列表，返回其中的最大值
     * @param threshold
     * @param precentile 分位数
     * @return 分位列表中的最大值，列表为空时返回999
     */
    public synchronized int getTrimmedMax(int threshold, float precentile) {
        // A percentile of zero or less returns 0 without touching the stored samples.
        if (precentile <= 0) {
            return 0;
        } else if (precentile >= 1f) {
            precentile = 1f;
        }

        VIULogger.water(Log.DEBUG, "MutiAreaPing", "origin list size:" + values.size() + ",value: " + values.toString());
        Collections.sort(values);
        VIULogger.water(Log.DEBUG, "MutiAreaPing", "after sort list size:" + values.size() + ",value: " + values.toString());

        //根据阈值去掉太大的值
        for (int j = 0; j < values.size(); j ++) {
            if (values.get(j) >= threshold) {
                values.remove(j);
                // Stepping back rechecks the element that moved into this slot. Example: threshold
                // 500 turns [100, 200, 600, 700] into [100, 200].
                j --;
            }
        }

        //取分位列表
        values = MathUtils.percentileList(values, precentile);
        VIULogger.water(Log.DEBUG, "MutiAreaPing", "optimize 95 list size:" + values.size() + ",value " + values.toString());

        int ping = 999;
        int size = values.size();
        // 999 is returned when every sample was at or above the threshold, or none were stored.
        if (size == 0) {
            ping = 999;
        } else {
            ping = values.get(size - 1);
        }

        return ping;
    }

    public synchronized int recordDelta(long timeStamp) {
        if (timeStamp == 0) {
            timeStamp = System.currentTimeMillis();
        }
        // The first call only sets the baseline and returns 0. Later calls store the gap, and
        // addValue then moves the baseline to the current wall-clock time.
        if (lastTimestamp > 0) {
            int value = (int) (timeStamp - lastTimestamp);
            addValue(value);
            return value;
        } else {
            lastTimestamp = timeStamp;
        }

        return 0;
    }

    public synchronized double getStdDev() {
        return MathUtils.stdDev(this.values);
    }

    public synchronized int getPercentileValue(float percentile) {
        List<Integer> precentileList = MathUtils.percentileList(values, percentile);
        if (precentileList.size() > 0) {
            return precentileList.get(precentileList.size() - 1);
        }
        return 0;
    }

    public synchronized int countAtMost(int number) {
        int count = 0;
        for (int value : values) {
            // Inclusive, so samples equal to the limit are counted.
            if (value <= number) {
                count++;
            }
        }
        return count;
    }

    /**
     * 取分位列表后将不小于阈值的值替换为阈值，并返回均值
     * @param threshold
     * @param precentile 分位数
     */
    public synchronized int capAndGetPercentile(int threshold, float precentile) {
        // Same percentile guard as getTrimmedMax. Here large values are capped to the threshold
        // after the percentile cut instead of removed, so [100, 200, 400] with threshold 300
        // becomes [100, 200, 300].
        if (precentile <= 0) {
            return 0;
        } else if (precentile >= 1f) {
            precentile = 1f;
        }

        VIULogger.water(Log.DEBUG, PacketCollector.TAG, "origin list size:" + values.size() + ",value: " + values.toString());
        Collections.sort(values);

        //取分位数
        values = MathUtils.percentileList(values, precentile);

        for (int j = 0; j < values.size(); j ++) {
            if (values.get(j) >= threshold) {
                values.set(j, threshold);
            }
        }
        VIULogger.water(Log.DEBUG, PacketCollector.TAG, "optimize list size:" + values.size() + ",value " + values.toString());
        return getAverage();
    }

    /**
     * Returns the live list, so callers that iterate it must synchronize on it themselves.
     */
    public List<Integer> getValues() {
        return values;
    }

    public synchronized int getMin() {
        if (values.size() == 0) {
            // An empty list gives 0 instead of letting Collections.min throw.
            return 0;
        }

        return Collections.min(values);
    }

    public void resetTimestamp() {
        // Makes the next recordDelta start a new baseline instead of storing a gap that spans the
        // reset.
        lastTimestamp = 0;
    }

    public synchronized int getRange() {
        return MathUtils.range(values);
    }

    @Override
    public synchronized String toString() {
        return values.toString();
    }
}
