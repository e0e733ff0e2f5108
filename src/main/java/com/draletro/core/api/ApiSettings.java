package com.draletro.core.api;

public class ApiSettings {

    /**
     * 15 * 1000 ms is 15 seconds.
     */
    private static final long FIRST_FRAME_TIMEOUT = 15 * 1000;

    /**
     * Time (ms) from stream connect to the first frame, unless the cloud config sets its own.
     */
    public static long getFirstFrameTimeout() {
        return FIRST_FRAME_TIMEOUT;
    }
}
