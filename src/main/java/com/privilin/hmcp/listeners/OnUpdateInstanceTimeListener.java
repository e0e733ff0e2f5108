package com.privilin.hmcp.listeners;

/**
 * The outcome arrives as a success flag plus a message named errMessage.
 */
public interface OnUpdateInstanceTimeListener {
    void onUpdateInstanceTimeResult(boolean success, String errMessage);
}
