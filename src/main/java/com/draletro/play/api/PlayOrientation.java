package com.draletro.play.api;

public enum PlayOrientation {
    LANDSCAPE, PORTRAIT
}
