package com.draletro.play.binding.input.driver;

import android.hardware.usb.UsbDevice;

/**
 * A controller driven over USB by this SDK instead of the Android input stack.
 */
public abstract class InputDriverDevice implements RumbleDriver {
    public final UsbDevice usbDevice;
    private final int deviceId;

    /**
     * Both values are fixed at construction. Subclasses must still implement rumble from
     * RumbleDriver.
     */
    protected InputDriverDevice(UsbDevice usbDevice, int deviceId) {
        this.usbDevice = usbDevice;
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }
}
