package com.draletro.play.api;

import android.graphics.Bitmap;

public interface OnFrameCaptureCallback {
    void onCapture(Bitmap bitmap);
}
