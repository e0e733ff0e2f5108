/*
 * Flags stutter from a stream of frame or packet timestamps by comparing each new gap with the
 * recent gaps. The detector keeps the previous timestamp and a sliding window of at most three
 * intervals. An interval is scored only once the window is full, and only if it is more than twice
 * the window average. checkStutter is the same check without recording into stats.
 */
package com.draletro.core.datareport.qualityReport.helper;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.qualityReport.collection.PacketCollector;

import java.util.LinkedList;
import java.util.List;

/**
 * 计算相邻时间戳的间隔，如果超过最近3个间隔平均值的两倍，判定为卡顿
 */
public class JitterDetector {
    private long mLastTimestamp;
    /**
     * Holds the last three intervals in arrival order; it never grows past three because the
     * oldest is removed before each append once it is full.
     */
    private final LinkedList<Long> mWindow = new LinkedList();

    public JitterDetector() {
    }

    private long average(List<Long> values) {
        long sum = 0L;

        for (Long value : values) {
            sum += value;
        }

        return sum / (long) values.size();
    }

    public int checkStutter(long timestamp) {
        return this.checkStutterAndRecord(timestamp, null);
    }

    public int checkStutterAndRecord(long timestamp, PacketCollector.CollectionStats stats) {
        int level = 0;
        long lastTimestamp = this.mLastTimestamp;

        // A stored timestamp of zero or less means there is no earlier sample, so the first call
        // only records the timestamp and returns 0.
        if (lastTimestamp > 0L) {
            long interval = timestamp - lastTimestamp;
            if (this.mWindow.size() == 3) {
                // Example: window [40, 40, 40] gives average 40, so the threshold is 80; an
                // interval of 130 is level 2, 90 is level 1, and 82 passes the threshold but stays
                // level 0.
                if (interval > this.average(this.mWindow) * 2L) {
                    // The stall time is added to stutterTotal only for gaps that also reach level
                    // 1 or 2, so short spikes above twice the average are not counted.
                    if (stats != null && interval > 84L) {
                        VIULogger.water(VIULogger.DEBUG, PacketCollector.TAG, "stuffer occur time:: " + interval);
                        stats.stutterTotal = (int) ((long) stats.stutterTotal + interval);
                    }

                    if (interval > 125L) {
                        level = 2;
                    } else if (interval > 84L) {
                        level = 1;
                    }
                }

                this.mWindow.removeFirst();
            }

            this.mWindow.addLast(interval);
        }

        this.mLastTimestamp = timestamp;
        return level;
    }
}
