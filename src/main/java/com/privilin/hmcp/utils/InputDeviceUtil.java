/*
 * Classifies the device behind a KeyEvent from its InputDevice source bits, its name and the key
 * code, using three independent static checks with no shared state. One check decides
 * remote-control input, one decides mouse-or-keyboard input, and one decides an external keyboard
 * that is not a joystick.
 */
package com.privilin.hmcp.utils;

import android.view.InputDevice;
import android.view.KeyEvent;

public class InputDeviceUtil {

    /**
     * 是否为遥控器设备
     */
    public static boolean isRemoteControlDevice(final int keyCode, final KeyEvent event) {
        final InputDevice device = event.getDevice();
        if (device == null) {
            return false;
        }

        // Every bit of SOURCE_DPAD must be set, so a device whose sources lack it is never treated
        // as a remote control.
        if (((device.getSources() & InputDevice.SOURCE_DPAD) != InputDevice.SOURCE_DPAD)) {
            return false;
        }

        String deviceName = device.getName();
        if (deviceName == null) {
            return false;
        }

        //鼠标
        if (deviceName.toLowerCase().contains("mouse")) {
            return false;
        }

        //键盘
        if (deviceName.toLowerCase().contains("keyboard")) {
            return false;
        }


        // Key codes below KEYCODE_A include the D-pad and digit keys, so DPAD_UP returns true
        // here, while KEYCODE_B returns true only when the name contains the literal substring
        // checked below.
        boolean isKeyCode = keyCode < KeyEvent.KEYCODE_A;
        if (!isKeyCode) {
            isKeyCode = keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_F5;
        }
        boolean isBoitek = deviceName.contains("遥控器");
        return isKeyCode || isBoitek;
    }


    /**
     * 判断是否为鼠标或键盘设备
     */
    public static boolean isMouseOrKeyboardDevice(final int keyCode, final KeyEvent event) {
        // This is an exact equality test, so a source that combines mouse bits with other bits
        // does not match here and falls through to the later checks.
        boolean isMouseDevice = event.getSource() == InputDevice.SOURCE_MOUSE;
        if (isMouseDevice) {
            return true;
        }

        boolean isKeyboardDevice = event.getSource() == InputDevice.SOURCE_KEYBOARD;
        if (isKeyboardDevice) {
            return true;
        }

        // Letter, symbol, function and numpad key codes count as keyboard input before the device
        // is looked at, so KEYCODE_A returns true even when the event has no device.
        boolean isBaseKeyCode = (keyCode <= KeyEvent.KEYCODE_SWITCH_CHARSET && keyCode >= KeyEvent.KEYCODE_A) ||
                (keyCode <= KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN && keyCode >= KeyEvent.KEYCODE_ESCAPE);
        if (isBaseKeyCode) {
            return true;
        }

        final InputDevice device = event.getDevice();
        if (device == null) {
            return false;
        }

        String deviceName = device.getName();
        if (deviceName == null) {
            return false;
        }

        //鼠标
        if (deviceName.toLowerCase().contains("mouse")) {
            return true;
        }

        //键盘
        boolean isKeyboardName = deviceName.toLowerCase().contains("keyboard");
        if (isKeyboardName) {
            isKeyboardDevice = (device.getSources() & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD;
            return isKeyboardDevice;
        }

        return false;
    }

    /**
     * 判断是否为外接键盘设备
     */
    public static boolean isExternalKeyboardByDeviceSources(KeyEvent event) {
        boolean result = false;
        if (event != null && event.getDevice() != null) {
            //外接键盘
            boolean isExternalKeyBoard = (event.getDevice().getSources() & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD;
            boolean isJoyStick = HmInputDeviceManager.isJoyStick(event);
            if (isExternalKeyBoard && !isJoyStick) {
                result = true;
            }
        }
        return result;
    }
}
