package com.privilin.hmcp.listeners;

/**
 * contronResult comes with String and Object messages; implement both overloads.
 */
public interface OnContronListener {
    void contronLost();

    void contronResult(boolean success, String msg);

    void contronResult(boolean success, Object msg);

    void pinCodeResult(boolean success, String pinCode, String msg);
}
