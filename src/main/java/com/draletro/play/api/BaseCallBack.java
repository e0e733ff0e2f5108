package com.draletro.play.api;

public interface BaseCallBack {
    void onSuccess();

    void onFailed(String msg);
}
