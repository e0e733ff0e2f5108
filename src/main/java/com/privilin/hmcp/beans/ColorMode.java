package com.privilin.hmcp.beans;

public class ColorMode {
    /**
     * This defaults to 0 when the source leaves it out.
     */
    public int mode;

    public int getMode() {
        return mode;
    }
}
