package com.draletro.play.api;

public enum NetworkPriority {
    Normal
}
