/*
 * Lists video color spaces, each with an integer code and a text description. getColorSpaceByValue
 * maps a code back to its constant.
 */
package com.draletro.play.api;

public enum VideoColorSpace {
    /**
     * 缺省
     */
    VIDEO_CS_DEFAULT(0, "缺省"),

    /**
     * VIDEO_CS_601
     */
    VIDEO_CS_601(1, "VIDEO_CS_601"),

    /**
     * VIDEO_CS_709
     */
    VIDEO_CS_709(2, "VIDEO_CS_709"),

    /**
     * VIDEO_CS_SRGB
     */
    VIDEO_CS_SRGB(3, "VIDEO_CS_SRGB");

    /**
     * This is the integer code that getColorSpaceByValue matches against.
     */
    public int value;
    public String desc;

    VideoColorSpace(int colorSpace, String desc) {
        value = colorSpace;
        this.desc = desc;
    }

    public static VideoColorSpace getColorSpaceByValue(int value) {
        VideoColorSpace space;
        // Any code other than 1 to 3, negative ones included, falls to VIDEO_CS_DEFAULT, so the
        // lookup never returns null.
        switch (value) {
            case 0:
            default:
                space = VIDEO_CS_DEFAULT;
                break;
            case 1:
                space = VIDEO_CS_601;
                break;
            case 2:
                space = VIDEO_CS_709;
                break;
            case 3:
                space = VIDEO_CS_SRGB;
                break;
        }
        return space;
    }
}
