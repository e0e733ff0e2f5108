package com.draletro.lpestimate.network.ping;

import java.util.List;

/**
 * Summary of a ping session: requests sent, replies lost, min/avg/max round trip and jitter (mean
 * change between consecutive replies), all times in milliseconds.
 */
public class PingResult {
    private final int times;
    private final int lost;
    private final float minTime;
    private final float avgTime;
    private final float maxTime;
    private final float jitter;

    PingResult(int times, List<PingReply> replies) {
        this.times = times;
        // Clamped at 0, so more replies than requests never give a negative loss.
        this.lost = Math.max(0, times - replies.size());
        float min = 0, max = 0, sum = 0, jitterSum = 0;
        for (int i = 0; i < replies.size(); i++) {
            float t = replies.get(i).getTime();
            // The first reply seeds min and max; with no replies, both stay 0.
            min = i == 0 ? t : Math.min(min, t);
            max = i == 0 ? t : Math.max(max, t);
            sum += t;
            if (i > 0) {
                jitterSum += Math.abs(t - replies.get(i - 1).getTime());
            }
        }
        this.minTime = min;
        this.maxTime = max;
        this.avgTime = replies.isEmpty() ? 0 : sum / replies.size();
        // Mean absolute change between neighbouring replies: times 10, 14, 11 give (4 + 3) / 2 =
        // 3.5.
        this.jitter = replies.size() < 2 ? 0 : jitterSum / (replies.size() - 1);
    }

    public int getTimes() {
        return times;
    }

    public int getLost() {
        return lost;
    }

    public float getMinTime() {
        return minTime;
    }

    public float getAvgTime() {
        return avgTime;
    }

    public float getMaxTime() {
        return maxTime;
    }

    public float getJitter() {
        return jitter;
    }
}
