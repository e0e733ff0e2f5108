/*
 * Carries an exception to a SaveCallback's onError when run, so ImageSaver can post failures
 * through runOnUiThread.
 */
package com.draletro.ui.media;

public final class ExceptionDispatcher implements Runnable {
    public final Exception error;
    public final SaveCallback callback;

    public ExceptionDispatcher(SaveCallback callback, Exception error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        callback.onError(error);
    }
}
