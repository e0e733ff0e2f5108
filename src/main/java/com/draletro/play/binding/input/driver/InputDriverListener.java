package com.draletro.play.binding.input.driver;

public interface InputDriverListener {
    /**
     * Reports one controller's whole state in one call: button bit flags, both sticks on two axes
     * each, and both triggers.
     */
    void onControllerState(int deviceId, short buttonFlags, float leftStickX, float leftStickY,
                           float rightStickX, float rightStickY, float leftTrigger, float rightTrigger);

    void onDriverDeviceAttached(InputDriverDevice device);

    void onDriverDeviceRemoved(InputDriverDevice device);
}
