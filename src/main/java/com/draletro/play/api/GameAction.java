package com.draletro.play.api;

public enum GameAction {
    ACTIVITY_EXTRA
}
