package com.draletro.play.api;

public interface OnForceQuitListener {
    void onForceQuit();
}
