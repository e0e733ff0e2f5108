package com.privilin.hmcp.listeners;

public interface OnContronListener {
    void contronLost();

    void contronResult(boolean a0, String a1);

    void contronResult(boolean a0, Object a1);

    void pinCodeResult(boolean a0, String a1, String a2);
}
