/*
 * Named stream quality levels that map to fixed width-by-height pairs. A height can also be mapped
 * back to a level, rounding up to the nearest level. No height maps to P360, and heights below 400
 * or above 2160 give null.
 */
package com.draletro.play.api;

public enum PlayQualityLevel {
    /**
     * 360p 对应 640*360
     */
    P360,
    /**
     * 480p 对应 848*480
     */
    P480,
    /**
     * 720p 对应 1280*720
     */
    P720,
    /**
     * 1080p 对应 1920*1080
     */
    P1080,

    /**
     * 1440p 对应 2560*1440
     */
    P1440,


    /**
     * 4K 对应 3840*2160
     */
    P4K;

    /**
     * Returns a new two-element array each call, with width at index 0 and height at index 1. For
     * example, P1080 gives {1920, 1080}.
     */
    public int[] toResolution() {
        int width;
        int height;
        switch (this) {
            case P360:
                width = 640;
                height = 360;
                break;
            case P480:
                width = 848;
                height = 480;
                break;
            case P720:
                width = 1280;
                height = 720;
                break;
            case P1080:
                width = 1920;
                height = 1080;
                break;
                case P1440:
                width = 2560;
                height = 1440;
                break;
            case P4K:
                width = 3840;
                height = 2160;
                break;
            default:
                width = 1280;
                height = 720;
        }
        return new int[]{width, height};
    }

    /**
     * Picks the smallest level whose height is at least h. For example, 600 gives P720, 1200 gives
     * P1440, 400 gives P480, 399 gives null and 2161 gives null. Callers must handle null.
     */
    public static PlayQualityLevel fromHeight(int h) {
        if (h < 400) {
            return null;
        } else if (h <= 480) {
            return P480;
        } else if (h <= 720) {
            return P720;
        } else if (h <= 1080) {
            return P1080;
        } else if(h<=1440){
        return P1440;
        }else if (h <= 2160) {
            return P4K;
        }
        return null;
    }
}
