package com.privilin.hmcp.device.input.enums;

import android.view.KeyEvent;

/**
 * The system keys an application sends to the instance itself (sendKeyEvent): the view keeps
 * them for the device when they are pressed.
 */
public enum KeyType {
    /**
     * Only these three keys; keyCode holds the matching Android KeyEvent code.
     */
    BACK(KeyEvent.KEYCODE_BACK), HOME(KeyEvent.KEYCODE_HOME), MENU(KeyEvent.KEYCODE_MENU);

    public final int keyCode;

    KeyType(int keyCode) {
        this.keyCode = keyCode;
    }
}
