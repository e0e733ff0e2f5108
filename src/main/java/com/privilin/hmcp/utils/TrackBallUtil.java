package com.privilin.hmcp.utils;

/**
 * Keeps stick readings inside the unit circle, so a diagonal push goes no further than a straight
 * one.
 */
public class TrackBallUtil {

    /**
     * Whether the reading lies inside (or on) the unit circle.
     */
    public static boolean distencePC(float x, float y) {
        return x * x + y * y <= 1f;
    }

    /**
     * The point on the unit circle in the reading's direction, as {x, y} text; (0, 0) stays.
     */
    public static String[] getPCdistence(float x, float y) {
        double length = Math.sqrt(x * x + y * y);
        if (length == 0) {
            return new String[]{"0", "0"};
        }
        return new String[]{String.valueOf((float) (x / length)), String.valueOf((float) (y / length))};
    }

    public static String[] getPCdistence(int x, int y) {
        return getPCdistence((float) x, (float) y);
    }
}
