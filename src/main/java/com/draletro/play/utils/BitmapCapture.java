package com.draletro.play.utils;

import android.graphics.Bitmap;

import com.draletro.play.api.OnFrameCaptureCallback;

public class BitmapCapture {
    private static final BitmapCapture INSTANCE = new BitmapCapture();
    private volatile OnFrameCaptureCallback callback;

    public static BitmapCapture getInstance() {
        return INSTANCE;
    }

    public void init() {
        callback = null;
    }

    /**
     * A new request replaces any pending one, so only the latest callback is called.
     */
    public void captureFrame(OnFrameCaptureCallback callback) {
        this.callback = callback;
    }

    public boolean isCaptureRequested() {
        return callback != null;
    }

    public void onCapture(Bitmap bitmap) {
        // Read once and cleared before the call, so each request fires at most once.
        OnFrameCaptureCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onCapture(bitmap);
        }
    }

    public void release() {
        callback = null;
    }
}
