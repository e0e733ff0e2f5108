package com.draletro.play.api;

public interface OnPlayStatusListener {
    void onStatus(int code, int value1, int value2, int reportCode, String message);
}
