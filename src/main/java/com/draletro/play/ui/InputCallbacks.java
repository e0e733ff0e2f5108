package com.draletro.play.ui;

import android.view.KeyEvent;

/**
 * Key down and key up arrive through separate calls, each with the full KeyEvent.
 */
public interface InputCallbacks {
    boolean handleKeyDown(KeyEvent event);

    boolean handleKeyUp(KeyEvent event);
}
