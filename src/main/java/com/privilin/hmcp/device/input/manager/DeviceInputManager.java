package com.privilin.hmcp.device.input.manager;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.device.input.interfaces.IDeviceOperateManager;
import com.privilin.hmcp.device.input.listener.DeviceInputListener;
import com.privilin.hmcp.device.input.parse.DeviceMappingParse;
import com.privilin.hmcp.utils.HmInputDeviceManager;
import com.privilin.hmcp.utils.LogUtils;

import java.util.HashMap;

/**
 * This is a control class to manipulate class of device, and send the object of DeviceInputListener.
 */
public class DeviceInputManager extends AbstractDeviceInputManager {
    private static final String TAG = DeviceInputManager.class.getSimpleName();

    // device
    private IDeviceOperateManager mDeviceOperateManager;

    /**
     * The operate manager is built with the same listener, so both hold it until onDestroy clears
     * this side and destroys the other.
     */
    public DeviceInputManager(HashMap<String, String> buttonMapping, DeviceInputListener listener) {
        mDeviceInputListener = listener;
        mDeviceOperateManager = new DeviceOperateManager(buttonMapping, mDeviceInputListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only this method logs the source device; key-up events go through unlogged.
        LogUtils.d(TAG, "onkeydown inputdevice：" + event.getDevice());
        return mDeviceOperateManager.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        mDeviceOperateManager.onKeyUp(keyCode, event);
        // Key-up is always reported as unconsumed, whatever the operate manager returns, so the
        // host view still gets the event.
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // report the input device type: gamepad joystick (3) or mouse (2)
        if (HmInputDeviceManager.isJoyStick(event) && event.getAction() == MotionEvent.ACTION_MOVE) {
            LogUtils.i("设备类型", "手柄摇杆");
            sendInputDevice(3, 1);
        } else {
            // The source is a bit mask, so all SOURCE_MOUSE bits must be set; a joystick move
            // already reported type 3 never reaches this check.
            if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
                sendInputDevice(2, 1);
            }
        }

        // mode of multi-point touch , abandon the event of touch
        if (DeviceMappingParse.getInstance().isMorePointIsRun()) {
            // The device type above is still sent before this return, so in multi-point mode the
            // type goes out but the motion itself is dropped.
            return false;
        }

        return mDeviceOperateManager.onGenericMotionEvent(event);
    }

    /**
     * set custom Button mapping
     *
     * @param buttonMappings Custom Button mapping
     */
    @Override
    public void setButtonMapping(ButtonMappings buttonMappings) {
        mDeviceOperateManager.setButtonMapping(buttonMappings);
    }

    /**
     * set web socket for sending button mapping
     *
     * @param webSocket The WebSocket for streaming data
     */
    @Override
    public void setWebSocket(IWebSocket webSocket) {
        mDeviceOperateManager.setWebSocket(webSocket);
    }

    /**
     * Set Button Mapping Mode
     *
     * @param isSetDefaultMode Whether to set the default button mapping mode to the current button mapping mode
     * @param mode             Button mapping mode
     */
    @Override
    public boolean setButtonMappingMode(boolean isSetDefaultMode, int mode) {
        return mDeviceOperateManager.setButtonMappingMode(isSetDefaultMode, mode);
    }

    /**
     * Obtain Button Mapping Mode
     */
    @Override
    public int getCurrentInputMode() {
        return mDeviceOperateManager.getCurrentInputMode();
    }

    /**
     * Destroy and release all listeners
     */
    @Override
    public void onDestroy() {
        // The field is set in the constructor, so this check only matters if onDestroy runs after
        // a failed construction.
        if (mDeviceOperateManager != null) {
            mDeviceOperateManager.onDestroy();
        }
        mDeviceInputListener = null;
    }
}
