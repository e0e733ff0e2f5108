package com.draletro.core.datareport.perfstatics;

import com.draletro.core.common.log.VIULogger;

/**
 * Counts the frames the RTC engine received and decoded and logs both rates once a second.
 */
public class PerfStatistics {

    private static final String TAG = "PerfStatistics";
    private static final PerfStatistics instance = new PerfStatistics();

    private long windowStartMs;
    private int receivedFrames;
    private int decodedFrames;

    public static PerfStatistics getInstance() {
        return instance;
    }

    public synchronized void onFrameReceived(long timeMs) {
        receivedFrames++;
        roll(timeMs);
    }

    /**
     * @param receiveTimeNs the engine's receive time of the decoded frame, in ns
     */
    public synchronized void onFrameDecoded(long receiveTimeNs) {
        decodedFrames++;
        // ns to ms by integer division, e.g. 2,500,000,000 ns gives 2500 ms.
        roll(receiveTimeNs / 1000000L);
    }

    private void roll(long nowMs) {
        // The first call only opens the window, and its frame counts toward the first window; a
        // time of 0 reads as no window yet.
        if (windowStartMs == 0) {
            windowStartMs = nowMs;
            return;
        }
        // Counts cover at least 1000 ms, so a 1500 ms gap logs 1.5 seconds of frames as one
        // second's rate.
        if (nowMs - windowStartMs >= 1000) {
            VIULogger.water(VIULogger.VERBOSE, TAG, "receive fps:" + receivedFrames + ", decode fps:" + decodedFrames);
            receivedFrames = 0;
            decodedFrames = 0;
            windowStartMs = nowMs;
        }
    }
}
