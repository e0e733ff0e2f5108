package com.privilin.hmcp.listeners;

/**
 * The result callbacks come in String and Object overloads; onKeepAliveTimeUp takes no arguments.
 */
public interface OnRequestAliveListener {
    void onKeepAliveTimeUp();

    void onRequestAliveResult(boolean success, String msg);

    void onRequestAliveResult(boolean success, Object msg);

    void onStopAliveResult(boolean success, String msg);

    void onStopAliveResult(boolean success, Object msg);
}
