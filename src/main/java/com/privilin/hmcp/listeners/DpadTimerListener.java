package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.FPoint;

public interface DpadTimerListener {
    /**
     * Receives the D-pad point to use next.
     */
    void onUpdateDpadPoint(FPoint point);
}
