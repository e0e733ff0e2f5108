package com.draletro.play.api;

public interface OnPlayPreparedListener {
    void onPrepared();
}
