package com.draletro.play.api;

public interface OnPlayErrorListener {
    void onError(int errCode, int reportCode, String msg);
}
