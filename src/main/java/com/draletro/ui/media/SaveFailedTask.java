package com.draletro.ui.media;

/**
 * Reports that the media store refused the new item.
 */
public final class SaveFailedTask implements Runnable {
    public final SaveCallback callback;

    public SaveFailedTask(SaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Always reports the same fixed error; callback must not be null.
        callback.onError(new Exception("media store insert failed"));
    }
}
