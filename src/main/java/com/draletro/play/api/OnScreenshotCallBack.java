package com.draletro.play.api;

public interface OnScreenshotCallBack {
    void onSuccess(byte[] data);

    void onFailed(String msg);
}
