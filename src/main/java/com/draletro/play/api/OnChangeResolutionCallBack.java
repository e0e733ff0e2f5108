package com.draletro.play.api;

public interface OnChangeResolutionCallBack {
    void onSuccess(int width, int height);

    void onFailed(String msg);
}
