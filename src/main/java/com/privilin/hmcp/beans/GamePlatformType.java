package com.privilin.hmcp.beans;

public enum GamePlatformType {
    /**
     * ordinal() depends on this order: X86 is 0 and ARM is 1. Reordering the values changes them.
     */
    X86, ARM;
}
