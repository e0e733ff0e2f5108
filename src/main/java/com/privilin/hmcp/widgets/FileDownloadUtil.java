package com.privilin.hmcp.widgets;

/**
 * State of the bandwidth test of a session start.
 */
public class FileDownloadUtil {
    /**
     * volatile so a flag set on one thread is seen by another reading isSpeedTesting.
     */
    private volatile boolean isSpeedTesting;

    public void startSpeedTest() {
        isSpeedTesting = true;
    }

    public boolean isSpeedTesting() {
        return isSpeedTesting;
    }

    public void stopSpeedTest() {
        isSpeedTesting = false;
    }
}
