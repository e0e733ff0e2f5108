package com.draletro.play.api;

public interface OnGameDataListener {
    void onGameData(byte[] data);
}
