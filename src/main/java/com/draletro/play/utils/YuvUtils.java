package com.draletro.play.utils;

public class YuvUtils {

    public static int convert(int value) {
        // Clamps into 0..255, e.g. -5 gives 0 and 300 gives 255.
        return Math.max(0, Math.min(255, value));
    }
}
