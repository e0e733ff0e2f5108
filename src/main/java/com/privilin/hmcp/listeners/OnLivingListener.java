package com.privilin.hmcp.listeners;

public interface OnLivingListener {
    void startLiving(boolean a0, Object a1);

    void stopLiving(boolean a0, Object a1);
}
