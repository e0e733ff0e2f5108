package com.draletro.play.api;

public interface OnRestartGameCallBack {
    void onSuccess();

    void onFailed(String msg);
}
