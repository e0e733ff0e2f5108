package com.privilin.hmcp.listeners;

import android.view.KeyEvent;

public interface HmcpInputConnectionListener {
    /**
     * Receives each key event the input connection sends.
     */
    boolean onSendKeyEvent(KeyEvent event);
}
