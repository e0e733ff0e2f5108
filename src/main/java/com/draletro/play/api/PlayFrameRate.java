package com.draletro.play.api;

public enum PlayFrameRate {
    F30, F60, F120;

    /**
     * 60 to 119 gives F60 and 120 or more gives F120; anything below 60, zero or negative
     * included, gives F30.
     */
    public static PlayFrameRate fpsToEnum(int fps) {
        if (fps >= 120) {
            return F120;
        }
        return fps >= 60 ? F60 : F30;
    }
}
