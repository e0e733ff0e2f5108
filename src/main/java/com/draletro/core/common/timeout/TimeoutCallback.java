package com.draletro.core.common.timeout;

public interface TimeoutCallback {

    /**
     * timeoutKey names the timer that fired, so one callback can serve several keys.
     */
    void onTimeout(String timeoutKey, long interval);
}
