package com.draletro.play.binding.input.capture;

public abstract class InputCaptureProvider {
    protected boolean capturing;

    public void enableCapture() {
        capturing = true;
    }

    public void disableCapture() {
        capturing = false;
    }

    public boolean isCapturing() {
        return capturing;
    }

    /**
     * stopCapture and release both go through disableCapture, so a subclass override of it runs
     * here too.
     */
    public void stopCapture() {
        disableCapture();
    }

    public void release() {
        disableCapture();
    }
}
