package com.privilin.hmcp.device.input.listener;

import com.privilin.hmcp.enums.ScreenOrientation;

/**
 * What the device input pipeline needs from its host: a way to send an input event and the
 * current screen orientation.
 */
public interface DeviceInputListener {
    /**
     * Returns whether the event was sent; sendInputDevice always passes isDiscardable true.
     */
    boolean onDeviceInputEvent(String eventContent, boolean isDiscardable);

    ScreenOrientation getOrientation();
}
