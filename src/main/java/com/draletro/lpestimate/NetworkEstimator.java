package com.draletro.lpestimate;

import com.draletro.lpestimate.network.NetworkEstimateListener;

/**
 * Measures download speed, loss, jitter and latency against the speed-test host of a config URL.
 */
public interface NetworkEstimator {
    /**
     * The speed-test host is read from the config that this URL returns.
     */
    void init(String configUrl);

    /**
     * @param time limit of the whole run in milliseconds; must be above 0
     */
    void setMaxEstimateMs(long time);

    void setNetworkEstimateListener(NetworkEstimateListener listener);

    void start();

    void stop();
}
