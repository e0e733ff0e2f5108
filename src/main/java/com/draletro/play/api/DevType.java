package com.draletro.play.api;

public enum DevType {
    PHONE, TELEVISION
}
