package com.privilin.hmcp.listeners;

public interface IOperationDelayCallback {
    /**
     * Receives one measured operation delay value.
     */
    void onOperationDelayCallback(long value);
}
