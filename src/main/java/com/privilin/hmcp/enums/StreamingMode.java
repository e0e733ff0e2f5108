/*
 * Two streaming preferences, fluency first or image quality first, each carrying the integer code
 * 0 or 1 that getValue returns.
 */
package com.privilin.hmcp.enums;

/**
 * 推流模式
 * 0:流畅度优先 1:画质优先
 */
public enum StreamingMode {

    /**
     * 流畅度优先
     */
    FLUENCY_FIRST(0),

    /**
     * 画质优先
     */
    IMAGE_QUALITY_FIRST(1);

    /**
     * Integer code sent for this mode, fixed by the constant declarations above.
     */
    private final int value;

    public int getValue() {
        return value;
    }

    StreamingMode(int value) {
        this.value = value;
    }
}
