package com.privilin.hmcp.listeners;

/**
 * Reports the outcome as a success flag and a message.
 */
public interface OnUpdataGameUIDListener {
    void onUpdataGameUID(boolean success, String msg);
}
