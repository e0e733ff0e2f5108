package com.draletro.play.api;

public interface OnControlVPadCallBack {
    void onSuccess(int vpadId, String msg);

    void onFailed(String msg);
}
