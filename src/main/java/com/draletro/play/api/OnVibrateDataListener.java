package com.draletro.play.api;

public interface OnVibrateDataListener {
    void onVibrateData(String data);
}
