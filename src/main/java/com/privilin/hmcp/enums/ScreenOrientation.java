package com.privilin.hmcp.enums;

/**
 * Orientation reported through getOrientation and onScreenOrientation.
 */
public enum ScreenOrientation {
    PORTRAIT, LANDSCAPE;
}
