package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.FPoint;

/**
 * Events come as an action type with an FPoint; point updates come as two raw floats.
 */
public interface KeyboardDirectionTimerListener {
    void onEvent(int actionType, FPoint coord);

    void onUpdatePoint(float x, float y);
}
