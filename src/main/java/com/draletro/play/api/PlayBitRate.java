package com.draletro.play.api;

public enum PlayBitRate {
    LOW, MIDDLE, HIGH, UltraHigh
}
