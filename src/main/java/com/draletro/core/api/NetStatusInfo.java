package com.draletro.core.api;

public class NetStatusInfo {

    /**
     * Public fields that stay 0 until set; no units are fixed here.
     */
    public long delay;
    public long packectLossRate;

    @Override
    public String toString() {
        return "NetStatusInfo{delay=" + delay + ", packectLossRate=" + packectLossRate + "}";
    }
}
