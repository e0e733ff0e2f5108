package com.draletro.ui.media;

import android.app.Activity;
import android.net.Uri;

import java.io.File;

/**
 * Reports a saved media item to the callback as the file behind its uri.
 */
public final class SaveSucceededTask implements Runnable {
    public final Activity activity;
    public final Uri uri;
    public final SaveCallback callback;

    public SaveSucceededTask(Activity activity, Uri uri, SaveCallback callback) {
        this.activity = activity;
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    public void run() {
        // May copy the content into the cache directory, so run can do file I/O.
        String path = UriPathResolver.getPath(activity, uri);
        // When no path resolves, the uri string is used as the name, so the File need not exist.
        callback.onSuccess(new File(path == null ? uri.toString() : path));
    }
}
