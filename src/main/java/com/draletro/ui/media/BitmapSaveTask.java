package com.draletro.ui.media;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Saves a bitmap as JPEG into the gallery; the result goes to the callback.
 */
public class BitmapSaveTask implements Runnable {
    private final Activity activity;
    private final String dir;
    private final String fileName;
    private final Bitmap bitmap;
    private final SaveCallback callback;

    public BitmapSaveTask(Activity activity, String dir, String fileName, Bitmap bitmap, SaveCallback callback) {
        this.activity = activity;
        this.dir = dir;
        this.fileName = fileName;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    public void run() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole JPEG, at quality 100, is held in memory before saving. The work runs on
        // whatever thread calls run.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // dir and fileName go to saveToGallery in that order.
        ImageSaver.saveToGallery(activity, callback, new ByteArrayInputStream(out.toByteArray()), dir, fileName);
    }
}
