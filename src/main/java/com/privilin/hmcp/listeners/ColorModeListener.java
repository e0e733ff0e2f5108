package com.privilin.hmcp.listeners;

public interface ColorModeListener {
    void onColorModeResult(boolean a0, Object a1);

    void onColorModeResult(boolean a0, String a1);
}
