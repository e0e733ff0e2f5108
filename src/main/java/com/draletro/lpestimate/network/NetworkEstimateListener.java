package com.draletro.lpestimate.network;

/**
 * Callbacks of a network estimate run, all on the main thread.
 */
public interface NetworkEstimateListener {
    /**
     * Carries the final speed, loss, jitter and latency of the run.
     */
    void onResult(NetworkEstimateResult result);

    /**
     * @param speed current download speed in kB/s
     */
    void onRTSpeed(int speed);

    /**
     * @param stage 1 while pinging, 2 while downloading
     */
    void onProgress(int percent, int stage);

    /**
     * @param errorCode 100 config not fetched, 101 ping timed out, 102 download timed out
     */
    void onError(int errorCode, String errorMsg);

    /**
     * Running loss and jitter while the ping stage is under way.
     */
    void onRTPing(int lossPercent, int jitterMs);

    /**
     * @param type the speed-test point named by the config
     */
    void onAreaType(String type);
}
