package io.welvilio;

/**
 * Small statistics used while watching the decoder.
 */
public class CodecMonitorHelper {

    /**
     * Running average and peak over the values added since the last read; reading resets both,
     * so each read covers one reporting period; the monitor's tick leaves it as it is.
     */
    public static class AverageCalculator implements TimerScheduler {
        private float sum;
        private int count;
        private float max;

        public synchronized void add(float value) {
            sum += value;
            count++;
            if (value > max) {
                max = value;
            }
        }

        public synchronized float getAverValue() {
            // With nothing added since the last read, the average is 0 rather than 0/0; values 2,
            // 4, 6, 8 give 5.
            float aver = count == 0 ? 0f : sum / count;
            sum = 0;
            count = 0;
            return aver;
        }

        public synchronized float getMaxValue() {
            float peak = max;
            // The peak restarts at 0, so a period with only negative values reports 0.
            max = 0f;
            return peak;
        }

        @Override
        public void onInvoked(long timestamp) {
        }
    }
}
