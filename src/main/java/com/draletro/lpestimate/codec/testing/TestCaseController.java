package com.draletro.lpestimate.codec.testing;

import android.view.Surface;

/**
 * Runs the codec test clips one after another on the given surface.
 */
public interface TestCaseController {
    void init();

    void start();

    void setSurface(Surface surface);

    /**
     * Plays on the surface passed to setSurface, so that is set first.
     */
    void play();

    void destroy();
}
