package com.draletro.play.binding.input;

import android.view.InputDevice;

/**
 * The game controllers attached to the device: release() stops the rumble a game left running on
 * them (InputBindingManager.vibrateController) when the SDK is released.
 */
public class InputDeviceManager {
    /**
     * A process-wide singleton; release acts on every attached controller, not just one.
     */
    private static final InputDeviceManager INSTANCE = new InputDeviceManager();

    public static InputDeviceManager getInstance() {
        return INSTANCE;
    }

    public void release() {
        // getDeviceIds is a snapshot. A device unplugged since then gives null from getDevice,
        // which isGamepad rejects.
        for (int deviceId : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(deviceId);
            if (InputDeviceUtils.isGamepad(device)) {
                // Stops any rumble still running on the controller.
                device.getVibrator().cancel();
            }
        }
    }
}
