package com.draletro.play.api;

public interface OnGamePadDataListener {
    void onGamePadData(String data);
}
