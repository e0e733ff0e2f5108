package com.draletro.play.api;

public interface OnCatonListener {
    void onCaton(long time);
}
