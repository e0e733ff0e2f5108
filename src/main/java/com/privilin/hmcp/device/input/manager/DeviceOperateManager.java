package com.privilin.hmcp.device.input.manager;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.device.input.interfaces.IDeviceOperate;
import com.privilin.hmcp.device.input.interfaces.IDeviceOperateManager;
import com.privilin.hmcp.device.input.listener.DeviceInputListener;
import com.privilin.hmcp.device.input.operate.GamepadDeviceOperate;
import com.privilin.hmcp.device.input.operate.SameKeyCodeOperate;
import com.privilin.hmcp.device.input.parse.DeviceMappingParse;
import com.privilin.hmcp.device.input.send.DeviceInputSend;
import com.privilin.hmcp.utils.HmInputDeviceManager;

import java.util.HashMap;

/**
 * This class dispatches key and motion events to the gamepad or same-keycode operators
 * based on the current button-mapping input mode.
 */
public class DeviceOperateManager implements IDeviceOperateManager {
    private static final String TAG = DeviceOperateManager.class.getSimpleName();

    // constant
    public static final int ACTION_DEFAULT_TYPE = 0;
    public static final int ACTION_DOWN_TYPE = 1;
    public static final int ACTION_UP_TYPE = 2;
    public static final int ACTION_MOVE_TYPE = 3;

    // Keyboard input string
    public static final String KEYBOARD_DOWN = "keyDown";
    public static final String KEYBOARD_UP = "keyUp";
    public static final String KEYBOARD_DOWN_FLAG = "1"; // button is pressed
    public static final String KEYBOARD_UP_FLAG = "0"; // button is raised

    // handle button mapping
    private final DeviceMappingParse deviceMappingParse;

    // send data
    private DeviceInputSend deviceInputSend;

    // device operators
    private IDeviceOperate gamepadDeviceOperate;
    private IDeviceOperate sameKeyCodeOperate;

    // Gamepad
    public static final int OPERATE_KEY_DOWN = 1;
    public static final int OPERATE_KEY_UP = 2;

    // Track Ball
    public static final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove";

    public DeviceOperateManager(HashMap<String, String> buttonMapping, DeviceInputListener listener) {
        // The parser and sender are shared singletons, so building a second manager re-initialises
        // the same mapping config and swaps the listener for every user.
        deviceMappingParse = DeviceMappingParse.getInstance();
        deviceMappingParse.initMappingConfig(buttonMapping);

        // send data
        deviceInputSend = DeviceInputSend.getInstance();
        deviceInputSend.setDeviceInputListener(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // if the keyCode is a gamepad button and the input mode is gamepad (4)
        if (KeyEvent.isGamepadButton(keyCode) && deviceMappingParse.mCurrentInputMode == 4) {
            // Operators are created lazily on first use and then reused for the manager's
            // lifetime.
            if (gamepadDeviceOperate == null) {
                gamepadDeviceOperate = new GamepadDeviceOperate();
            }

            gamepadDeviceOperate.onKeyDown(keyCode, event);

        } else if (deviceMappingParse.mCurrentInputMode != 4) {
            // in other input modes the 「keyDown」 event is handled by keycode
            if (sameKeyCodeOperate == null) {
                sameKeyCodeOperate = new SameKeyCodeOperate();
            }

            sameKeyCodeOperate.onKeyDown(keyCode, event);
        }

        // the event is not consumed
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // If the keyCode is a gamepad button and the input mode is gamepad (4)
        if (KeyEvent.isGamepadButton(keyCode) && deviceMappingParse.mCurrentInputMode == 4) {
            if (gamepadDeviceOperate == null) {
                gamepadDeviceOperate = new GamepadDeviceOperate();
            }

            gamepadDeviceOperate.onKeyUp(keyCode, event);

        } else if (deviceMappingParse.mCurrentInputMode != 4) {
            // in other input modes the 「keyUp」 event is handled by keycode
            if (sameKeyCodeOperate == null) {
                sameKeyCodeOperate = new SameKeyCodeOperate();
            }

            sameKeyCodeOperate.onKeyUp(keyCode, event);
        }

        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Only joystick ACTION_MOVE events are handled here; everything else, including mouse
        // motion, is returned unconsumed.
        if (HmInputDeviceManager.isJoyStick(event) && event.getAction() == MotionEvent.ACTION_MOVE) {
            if (gamepadDeviceOperate == null) {
                gamepadDeviceOperate = new GamepadDeviceOperate();
            }

            gamepadDeviceOperate.onGenericMotionEvent(event);

        } else {
            return false;
        }

        // Returning true marks the joystick move as consumed so the platform does not also process
        // it.
        return true;
    }

    /**
     * Set Button Mapping Mode
     *
     * @param isSetDefaultMode Whether to set the default button mapping mode to the current button mapping mode
     * @param currMode         Current mode
     */
    @Override
    public boolean setButtonMappingMode(boolean isSetDefaultMode, int currMode) {
        // If it is running in multi-point mode and not in the mode of defaulting to the mode setting
        if (!isSetDefaultMode && DeviceMappingParse.getInstance().isMorePointIsRun()) {
            return false;
        }

        // set the button mapping mode
        deviceMappingParse.mCurrentInputMode = currMode;

        return true;
    }

    /**
     * Obtain Button Mapping Mode
     */
    @Override
    public int getCurrentInputMode() {
        return deviceMappingParse.mCurrentInputMode;
    }

    /**
     * Set realTime stream for sending button mapping mode
     *
     * @param webSocket WebSocket for realTime stream
     */
    @Override
    public void setWebSocket(IWebSocket webSocket) {
        // set WebSocket for sending button mapping
        deviceInputSend.setSendWebSocket(webSocket);
    }

    /**
     * Set the mapping value of the button and write it to the corresponding button
     *
     * @param gamepadMapping ButtonMapping
     */
    @Override
    public void setButtonMapping(ButtonMappings gamepadMapping) {
        deviceMappingParse.setButtonMapping(gamepadMapping);
    }

    /**
     * Destroy and release all listeners
     */
    @Override
    public void onDestroy() {
        deviceInputSend.onDestroy();

        // The mapping singleton is cleared after the sender is destroyed, so a later
        // DeviceOperateManager must call initMappingConfig again before use.
        deviceMappingParse.clearInstance();
    }
}
