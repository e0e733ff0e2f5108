package com.draletro.core.datareport.qualityReport.math;

/**
 * Counts the frames presented since the last reset and turns them into frames per second.
 */
public class FrameRateWindow {

    private int frames;
    private long firstTimestamp;
    private long lastTimestamp;

    public synchronized void onFrame(long timestamp) {
        // The first frame after a reset starts the window.
        if (frames == 0) {
            firstTimestamp = timestamp;
        }
        lastTimestamp = timestamp;
        frames++;
    }

    /**
     * Frames per second over the window; a window shorter than a second counts as one second.
     */
    public synchronized int getFps() {
        if (frames == 0) {
            return 0;
        }
        // The span runs from the first frame to the last. The one-second floor keeps a short burst
        // from giving a huge rate: 5 frames within 200 ms give 5, not 25, while 61 frames over
        // 2000 ms give 30.
        long span = Math.max(lastTimestamp - firstTimestamp, 1000);
        return (int) (frames * 1000L / span);
    }

    public synchronized void reset() {
        frames = 0;
        firstTimestamp = 0;
        lastTimestamp = 0;
    }
}
