package com.privilin.hmcp.listeners;

/**
 * Failure carries only a message, and success carries nothing.
 */
public interface OnInitCallBackListener {
    void fail(String errorMsg);

    void success();
}
