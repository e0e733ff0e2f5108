package com.draletro.play.api;

public enum GameType {
    STEAM,
    LEGEND,
    CLOUD_NATIVE_GAME,
    PASS_THROUGH
}
