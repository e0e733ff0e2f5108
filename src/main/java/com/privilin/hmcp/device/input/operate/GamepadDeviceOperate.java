/*
 * Forwards gamepad buttons and sticks to the mapping parser, announcing the gamepad to the remote
 * side first. The flag holds the result of the last start-message send, so the message is sent
 * again on each event until one send succeeds. Each attempt is recorded as an analytics event
 * together with its result. Key events are mapped only while the parser's current input mode
 * equals 4 and are never consumed. Generic motion events are always processed and always consumed.
 */
package com.privilin.hmcp.device.input.operate;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;

public class GamepadDeviceOperate extends AbstractDeviceOperate {
    private final static String TAG = GamepadDeviceOperate.class.getSimpleName();

    private boolean gamepadEventDetected;

    public GamepadDeviceOperate() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.i(TAG, keyCode + "---" + event.toString() + "---" + deviceMappingParse.mCurrentInputMode);
        if (deviceMappingParse.mCurrentInputMode == 4) {
            if (!gamepadEventDetected) {
                String msg = String.format("startGamePad%s:", "");
                gamepadEventDetected = sendMessageToInstance(msg);
                CountlyUtil.recordEvent("13001", "1,msg:" + msg + ",sendResult:" + gamepadEventDetected);
            }
            // Action 1 tells the parser this is a press; onKeyUp passes 2 for a release.
            deviceMappingParse.mappingProcessKey(event, 1);
        }
        return false;  //游戏手柄无需设置拦截
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.i(TAG, keyCode + "---" + event.toString() + "---" + deviceMappingParse.mCurrentInputMode);
        if ((deviceMappingParse.mCurrentInputMode == 4)) {
            if (!gamepadEventDetected) {
                String msg = String.format("startGamePad%s:", "");
                gamepadEventDetected = deviceInputSend.sendData(msg);
                CountlyUtil.recordEvent("13001", "0,msg:" + msg + ",sendResult:" + gamepadEventDetected);
            }
            deviceMappingParse.mappingProcessKey(event, 2);
        }
        return false;  //游戏手柄无需设置拦截
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (!gamepadEventDetected) {
            String msg = String.format("startGamePad%s:", "");
            gamepadEventDetected = deviceInputSend.sendData(msg);
            CountlyUtil.recordEvent("13001", "1,msg:" + msg + ",sendResult:" + gamepadEventDetected);
        }

        final int historySize = event.getHistorySize();
        // Each batched historical index is passed to the parser, oldest first. A final call with
        // -1 follows, so samples gathered between frames are not skipped.
        for (int i = 0; i < historySize; i++) {
            deviceMappingParse.processJoystickInput(event, i);
        }
        deviceMappingParse.processJoystickInput(event, -1);
        return true;
    }
}
