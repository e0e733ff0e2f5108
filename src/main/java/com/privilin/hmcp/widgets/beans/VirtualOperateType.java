package com.privilin.hmcp.widgets.beans;

/**
 * The virtual input device shown over the game.
 */
public enum VirtualOperateType {
    /**
     * NONE: no virtual input device is drawn.
     */
    NONE,
    VIRTUAL_KEYBOARD,
    VIRTUAL_STICK_XBOX
}
