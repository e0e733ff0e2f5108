package com.draletro.core.api;

public class ApiConfig {

    /**
     * 60 * 1000 ms is one minute.
     */
    private static final long TOTAL_AVC_TIMEOUT = 60 * 1000;

    /**
     * Time (ms) the whole stream start-up may take before it is given up.
     */
    public static long getTotalAvcTimeout() {
        return TOTAL_AVC_TIMEOUT;
    }
}
