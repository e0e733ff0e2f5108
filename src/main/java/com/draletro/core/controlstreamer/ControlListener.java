package com.draletro.core.controlstreamer;

/**
 * Callbacks for the control packets of the stream; override the ones of interest.
 */
public abstract class ControlListener {

    public void onReadyRender() {
    }

    public void onReadyRender2() {
    }

    public void onEndStream() {
    }

    /**
     * rotation arrives as sent on the stream; no range is checked here.
     */
    public void onScreenRotate(int rotation) {
    }
}
