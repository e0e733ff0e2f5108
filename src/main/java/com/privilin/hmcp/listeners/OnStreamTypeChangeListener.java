package com.privilin.hmcp.listeners;

/**
 * streamType is an untyped Object, so receivers must cast it themselves.
 */
public interface OnStreamTypeChangeListener {
    void onStreamTypeChange(Object streamType);
}
