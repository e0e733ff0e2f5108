package com.privilin.hmcp.listeners;

public interface EventMappingModelListener {
    /**
     * Receives the input mode value from the event mapping model.
     */
    void onInputMode(int inputMode);
}
