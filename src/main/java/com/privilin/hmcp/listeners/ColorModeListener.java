package com.privilin.hmcp.listeners;

public interface ColorModeListener {
    /**
     * A literal null msg picks the String overload, the more specific one.
     */
    void onColorModeResult(boolean success, Object msg);

    void onColorModeResult(boolean success, String msg);
}
