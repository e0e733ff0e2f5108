package com.draletro.play.api;

public enum PlayMode {
    Watch, Assist, Against, Meeting, CutScreen
}
