package com.draletro.lpestimate.suggest;

import com.draletro.lpestimate.codec.CodecEstimateResult;
import com.draletro.lpestimate.network.NetworkEstimateResult;
import com.draletro.lpestimate.util.Logger;

/**
 * Collects the codec and network results of one estimate run; start() begins a new run.
 */
public class SuggestEstimatorImpl {
    /**
     * start() clears only the network result, so a codec result from an earlier run stays until
     * setCodecResult replaces it.
     */
    private CodecEstimateResult codecResult;
    private NetworkEstimateResult netWorkResult;

    /**
     * Synchronized with the setters, so a new run and a result arriving from another thread do not
     * interleave.
     */
    public synchronized void start() {
        netWorkResult = null;
    }

    public synchronized void setCodecResult(CodecEstimateResult result) {
        codecResult = result;
        Logger.log("SuggestEstimator", "codec result: " + result);
    }

    public synchronized void setNetWorkResult(NetworkEstimateResult result) {
        netWorkResult = result;
        Logger.log("SuggestEstimator", "network result: " + result);
    }
}
