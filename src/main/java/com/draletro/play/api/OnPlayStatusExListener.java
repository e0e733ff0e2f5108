package com.draletro.play.api;

public interface OnPlayStatusExListener {
    void onStatusEx(int code, int value, String message);
}
