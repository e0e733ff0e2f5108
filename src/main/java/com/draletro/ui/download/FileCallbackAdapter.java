/*
 * Adapts SaveCallback events to a DownloadFileTask: success posts the saved file, while an invalid
 * path or an exception reports a save failure with a fixed text or the exception's message, which
 * may be null.
 */
package com.draletro.ui.download;

import com.draletro.ui.media.SaveCallback;

import java.io.File;

public final class FileCallbackAdapter implements SaveCallback {
    public final DownloadFileTask handler;

    public FileCallbackAdapter(DownloadFileTask handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(File file) {
        DownloadFileTask.postSaveSuccess(handler, file);
    }

    @Override
    public void onInvalidPath() {
        handler.postSaveFail("Failed to create directory");
    }

    @Override
    public void onError(Exception e) {
        handler.postSaveFail(e.getMessage());
    }
}
