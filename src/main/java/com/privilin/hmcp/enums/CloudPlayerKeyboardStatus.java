package com.privilin.hmcp.enums;

/**
 * Keyboard visibility passed to onCloudPlayerKeyboardStatusChanged.
 */
public enum CloudPlayerKeyboardStatus {
    CLOUD_PLAYER_KEYBOARD_STATUS_SHOW, CLOUD_PLAYER_KEYBOARD_STATUS_HIDE;
}
