package com.privilin.hmcp.device.input.operate;

import android.view.KeyEvent;

import com.privilin.hmcp.utils.LogUtils;

/**
 * Outside gamepad mode a key goes to the instance as the same key code (action 0 down, 1 up).
 * The system keys (menu, back, home) stay local.
 */
public class SameKeyCodeOperate extends AbstractDeviceOperate {
    private final static String TAG = SameKeyCodeOperate.class.getSimpleName();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercepted keys are not sent, and false lets the local system handle them.
        if (interceptKey(keyCode)) {
            return false;
        }
        LogUtils.d(TAG, "onKeyDown " + keyCode);
        deviceInputSend.sendKeyboardEvent(String.valueOf(keyCode), 0);
        // Returns false even after sending, so the key also goes on to the normal local handling.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (interceptKey(keyCode)) {
            return false;
        }
        deviceInputSend.sendKeyboardEvent(String.valueOf(keyCode), 1);
        return false;
    }
}
