/*
 * Holds a SaveCallback and an exception so that running it on any thread delivers that exception
 * to onError.
 */
package com.draletro.ui.media;

public final class ExceptionReporter implements Runnable {
    public final Exception error;
    public final SaveCallback callback;

    public ExceptionReporter(SaveCallback callback, Exception error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        callback.onError(error);
    }
}
