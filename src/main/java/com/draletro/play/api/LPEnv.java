package com.draletro.play.api;

public enum LPEnv {
    RELEASE, DEBUG
}
