package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.FPoint;

/**
 * Gets the action code and point of an input-op event, plus a keyboard flag.
 */
public interface InputOpModelListener {
    void onInputOpEvent(int action, FPoint point, boolean isKeyboard);
}
