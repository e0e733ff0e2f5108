package com.draletro.play.binding.input;

import android.view.InputDevice;

public class InputDeviceUtils {

    public static boolean isGamepad(InputDevice device) {
        if (device == null) {
            return false;
        }
        int sources = device.getSources();
        // Each test uses the whole mask rather than != 0, because the gamepad mask shares its
        // class bit with other button sources such as keyboards.
        return (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }
}
