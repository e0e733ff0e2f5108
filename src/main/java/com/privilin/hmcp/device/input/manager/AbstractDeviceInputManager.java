package com.privilin.hmcp.device.input.manager;

import com.privilin.hmcp.device.input.interfaces.IDeviceOperateManager;
import com.privilin.hmcp.device.input.listener.DeviceInputListener;
import com.privilin.hmcp.utils.LogUtils;

import java.util.Locale;

/**
 * Base of the device input managers: holds the host listener and reports which kind of input
 * device is in use.
 */
public abstract class AbstractDeviceInputManager implements IDeviceOperateManager {
    private static final String TAG = AbstractDeviceInputManager.class.getSimpleName();

    protected DeviceInputListener mDeviceInputListener;

    /**
     * Sends "inputDevice:type,state" (type 1 keyboard, 2 mouse, 3 gamepad joystick).
     */
    protected void sendInputDevice(int type, int state) {
        // Locale.ENGLISH keeps ASCII digits on any device locale: type 2, state 1 gives
        // "inputDevice:2,1".
        String event = String.format(Locale.ENGLISH, "inputDevice:%d,%d", type, state);
        if (mDeviceInputListener != null) {
            mDeviceInputListener.onDeviceInputEvent(event, true);
        } else {
            // With no listener the event is only logged and lost, not queued.
            LogUtils.d(TAG, "sendInputDevice fail: " + event);
        }
    }
}
