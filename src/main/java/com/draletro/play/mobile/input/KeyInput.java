package com.draletro.play.mobile.input;

public interface KeyInput {
    /**
     * Takes an Android key code.
     */
    void sendKeyEvent(int keyCode);
}
