package com.draletro.ui.media;

import android.app.Activity;

import java.io.InputStream;

/**
 * Runs ImageSaver.saveToGallery on a worker thread.
 */
public final class SaveToGalleryTask implements Runnable {
    public final Activity activity;
    public final SaveCallback callback;
    public final InputStream inputStream;
    public final String name;
    public final String path;

    public SaveToGalleryTask(Activity activity, SaveCallback callback, InputStream inputStream, String name, String path) {
        this.activity = activity;
        this.callback = callback;
        this.inputStream = inputStream;
        this.name = name;
        this.path = path;
    }

    @Override
    public void run() {
        // The constructor takes name before path, but saveToGallery receives path, then name.
        ImageSaver.saveToGallery(activity, callback, inputStream, path, name);
    }
}
