package com.privilin.hmcp.utils;

import android.view.InputDevice;
import android.view.KeyEvent;

import com.privilin.hmcp.proto.GSSDK;

/**
 * Key classification for the input models, and the PC key an Android key passes on as (the
 * Windows virtual-key number of its input op, see HmInputDeviceManager).
 */
public class KeyMapUtil {

    /**
     * The PC key of an Android key code, or 0 when the key has none.
     */
    public static int androidKeyCode2PASSKey(int keyCode) {
        // A key without an input op gives null here and so maps to 0. Otherwise the result is the
        // op's enum number.
        GSSDK.OneInputOPData.InputOP op = HmInputDeviceManager.getRealInputOp(keyCode);
        return op == null ? 0 : op.getNumber();
    }

    public static boolean isDirectionKey(int keyCode) {
        // DPAD_CENTER is not counted here, unlike the D-pad range in ButtonMappingUtil.
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    /**
     * A digit key, of the number row or the number pad.
     */
    public static boolean isDpadNumKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // There are two ranges because the number row and number pad codes are separate
        // consecutive blocks.
        return (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
                || (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9);
    }

    public static boolean isJoyPadKey(int keyCode) {
        return KeyEvent.isGamepadButton(keyCode);
    }

    /**
     * Whether the event comes from a full (alphabetic) keyboard rather than a remote's keypad.
     */
    public static boolean isKeyboardEvent(KeyEvent event) {
        InputDevice device = event.getDevice();
        // An event with no device, e.g. an injected one, counts as not coming from a keyboard.
        return device != null && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC;
    }
}
