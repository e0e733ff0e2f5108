package com.draletro.core.input;

import android.view.View;

/**
 * Turns touches on the stream view into the game's input.
 */
public interface TouchInput extends View.OnTouchListener {

    /**
     * Size of the view the touches are on, to scale them to the stream.
     */
    void setScreenSize(int width, int height);

    /**
     * Set alongside the dispatcher's own flag, and the dispatcher also drops touches itself when
     * the flag is false.
     */
    void setTouchable(boolean touchable);
}
