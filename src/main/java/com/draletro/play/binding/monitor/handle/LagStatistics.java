package com.draletro.play.binding.monitor.handle;

import com.draletro.core.datacenter.entity.LaggedDetail;

import java.util.List;

/**
 * Sums lag events of one report period: count per level 0..3, total, longest and mean duration.
 */
public class LagStatistics {
    private final int[] levelCounts = new int[4];
    private int totalTime;
    private int maxTime;
    private int count;

    /**
     * Synchronized with the getters, so a reader never sees a list half added. A null list changes
     * nothing.
     */
    public synchronized void addDetails(List<LaggedDetail> details) {
        if (details == null) {
            return;
        }
        for (LaggedDetail detail : details) {
            int level = detail.getLevel();
            // A level outside 0..3 is not counted per level, but it still adds to the total, the
            // maximum and the count.
            if (level >= 0 && level < levelCounts.length) {
                levelCounts[level]++;
            }
            totalTime += detail.getDuration();
            maxTime = Math.max(maxTime, detail.getDuration());
            count++;
        }
    }

    public synchronized int[] getLevelCounts() {
        // Returns a copy, so callers cannot change the counts.
        return levelCounts.clone();
    }

    public synchronized int getTotalTime() {
        return totalTime;
    }

    public synchronized int getMaxTime() {
        return maxTime;
    }

    public synchronized int getAverageTime() {
        // Integer division: durations of 10, 10 and 11 ms average 10. With no events it returns 0.
        return count == 0 ? 0 : totalTime / count;
    }

    public synchronized void reset() {
        for (int i = 0; i < levelCounts.length; i++) {
            levelCounts[i] = 0;
        }
        totalTime = 0;
        maxTime = 0;
        count = 0;
    }
}
