package com.draletro.lite.play.impl;

import com.draletro.core.helper.APPListenerHelper;

/**
 * Passes the plugin's error and status events on to the listeners registered inside the host SDK.
 */
public class PlayEventDispatcher {
    private static final PlayEventDispatcher INSTANCE = new PlayEventDispatcher();
    /**
     * volatile so clear() on one thread stops dispatching on the others.
     */
    private volatile boolean enabled = true;

    public static PlayEventDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatchError(int errCode, int reportCode, String msg) {
        if (enabled) {
            APPListenerHelper.getInstance().dispatchOnPlayErrorListener(errCode, reportCode, msg);
        }
    }

    public void dispatchStatus(int status, int value1, int value2, int reportCode, String msg) {
        if (enabled) {
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(status, value1, value2, reportCode, msg);
        }
    }

    public void clear() {
        // One-way: nothing sets enabled back, so this shared dispatcher drops every later event.
        enabled = false;
    }
}
