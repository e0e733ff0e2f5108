package com.draletro.play.api;

public interface OnResultCallBack {
    void onSuccess(String result);

    void onFailed(String msg);
}
