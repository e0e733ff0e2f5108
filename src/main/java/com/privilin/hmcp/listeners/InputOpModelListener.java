package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.FPoint;

public interface InputOpModelListener {
    void onInputOpEvent(int a0, FPoint a1, boolean a2);
}
