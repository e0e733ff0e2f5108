package com.draletro.play.api;

public interface OnWebAddressCallBack {
    void onSuccess(String result);

    void onFailed(String msg);
}
