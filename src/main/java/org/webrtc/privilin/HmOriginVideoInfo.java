/*
 * Keeps the latest video frame-rate, freeze, jank and variance readings and turns them into one
 * pipe-separated report line. Counts and durations are held in TimeDiffStatistics, which remembers
 * the previous value and the time of the last update. The per-second rates are derived from these
 * when the report is built. Each setter overwrites the previous reading, and a negative reading
 * makes the matching rate -1.
 */
package org.webrtc.privilin;

public class HmOriginVideoInfo {

    private int frameRateDecode;
    private int frameRateRendered;
    private int frameRateReceived;

    private final TimeDiffStatistics freezeCount = new TimeDiffStatistics();
    private final TimeDiffStatistics jankCount = new TimeDiffStatistics();
    private final TimeDiffStatistics freezeDuration = new TimeDiffStatistics();
    private final TimeDiffStatistics jankDuration = new TimeDiffStatistics();
    private int decodeVariance;
    private int renderVariance;

    public void setFrameRateDecode(int frameRateDecode) {
        this.frameRateDecode = frameRateDecode;
    }

    public void setFrameRateRendered(int frameRateRendered) {
        this.frameRateRendered = frameRateRendered;
    }


    public void setFreezeCount(long freezeCount) {
        this.freezeCount.setValue(freezeCount);
    }

    public long getFreezeCountPerSec() {
        return this.freezeCount.getDiffValuePerSec();
    }

    public void setJankCount(long jankCount) {
        this.jankCount.setValue(jankCount);
    }

    public long getJankCountPerSec() {
        return this.jankCount.getDiffValuePerSec();
    }

    /**
     * Sums the per-second rates of jank duration and freeze duration, and gives -1 if either of
     * them is -1.
     */
    public long getJankDurationPerSec() {
        if (jankDuration.getDiffValuePerSec() < 0 || freezeDuration.getDiffValuePerSec() < 0) {
            return -1;
        }

        return jankDuration.getDiffValuePerSec() + freezeDuration.getDiffValuePerSec();
    }

    public void setFreezeDuration(long freezeDuration) {
        this.freezeDuration.setValue(freezeDuration);
    }

    public void setJankDuration(long jankDuration) {
        this.jankDuration.setValue(jankDuration);
    }

    public void setDecodeVariance(int decodeVariance) {
        this.decodeVariance = decodeVariance;
    }

    public void setRenderVariance(int renderVariance) {
        this.renderVariance = renderVariance;
    }

    public void setFrameRateReceived(int frameRateReceived) {
        this.frameRateReceived = frameRateReceived;
    }

    public String getReportString() {
        // The sum is clamped to -1 when negative, so two -1 readings give -1 instead of -2. One -1
        // with a positive other is not clamped.
        long allDuration = freezeDuration.getValue() + jankDuration.getValue();
        if (allDuration < 0) {
            allDuration = -1;
        }
        // Eleven fields, each preceded by '|': received, decoded and rendered frame rates, freeze
        // and jank counts, the combined duration, the two variances, then the three per-second
        // rates.
        String temp = "|" + this.frameRateReceived +
                "|" + this.frameRateDecode +
                "|" + this.frameRateRendered +
                "|" + this.freezeCount.getValue() +
                "|" + this.jankCount.getValue() +
                "|" + allDuration +
                "|" + this.decodeVariance +
                "|" + this.renderVariance +
                "|" + getFreezeCountPerSec() +
                "|" + getJankCountPerSec() +
                "|" + getJankDurationPerSec();
        return temp;
    }


    /**
     * Stores the current value, the value before the last setValue and the time of that call.
     */
    private static class TimeDiffStatistics {
        public long getDiffValuePerSec() {
            if (value < 0) {
                return -1;
            }

            // Measures from the last setValue, not between the last two, with a floor of one
            // second. A rise from 10 to 25 read 500 ms after the update gives 15 * 1000 / 1000 =
            // 15, and read 3000 ms after gives 15000 / 3000 = 5.
            long timeDiff = Math.max(System.currentTimeMillis() - lastUpdateTime, 1000);
            return ((value - lastValue) * 1000) / timeDiff;
        }

        public long getDiff() {
            return value - lastValue;
        }

        public long getValue() {
            return value;
        }

        public long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public void setValue(long newValue) {
            lastUpdateTime = System.currentTimeMillis();

            lastValue = this.value;
            this.value = newValue;
        }

        private long value;
        private long lastValue;
        /**
         * Starts at construction time, so the first rate is measured from when the object was
         * created.
         */
        private long lastUpdateTime = System.currentTimeMillis();
    }
}
