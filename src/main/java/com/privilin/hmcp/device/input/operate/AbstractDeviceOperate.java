/*
 * Base for input handlers that turn Android key and motion events into text commands for a remote
 * instance. The constructor fetches the shared sender and mapping-parser singletons, and
 * subclasses use them directly. Subclasses must implement key down and key up. Touch and generic
 * motion events default to returning false, so they are not consumed.
 */
package com.privilin.hmcp.device.input.operate;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.device.input.interfaces.IDeviceOperate;
import com.privilin.hmcp.device.input.parse.DeviceMappingParse;
import com.privilin.hmcp.device.input.send.DeviceInputSend;
import com.privilin.hmcp.device.input.timer.DpadTimer;
import com.privilin.hmcp.utils.LogUtils;

public abstract class AbstractDeviceOperate implements IDeviceOperate {
    private final String TAG = AbstractDeviceOperate.class.getSimpleName();

    protected boolean isDelListen = true;
    protected DpadTimer dpadtimer;

    protected DeviceInputSend deviceInputSend;
    protected DeviceMappingParse deviceMappingParse;

    public AbstractDeviceOperate() {
        deviceInputSend = DeviceInputSend.getInstance();
        deviceMappingParse = DeviceMappingParse.getInstance();
    }

    /**
     * Only one timer runs at a time. A call while a timer exists is ignored, so a new key code or
     * coordinate takes effect only after cleanDpadTimer has run.
     */
    protected void startDpadTimer(int keyCode, PointCoord pointCoord) {
        LogUtils.e(TAG, "===startTimer ====");
        if (dpadtimer == null) {
            dpadtimer = new DpadTimer(80L, 20L, keyCode, pointCoord);
            dpadtimer.start();
        }
    }

    /**
     * Cancelling the timer and then nulling the field lets the next startDpadTimer build a fresh
     * timer.
     */
    protected void cleanDpadTimer() {
        if (dpadtimer != null) {
            LogUtils.e("mTimeOutTask", "cleanTimer");
            dpadtimer.cancel();
            dpadtimer = null;
        }
    }

    protected boolean sendMessageToInstance(String msg) {
        return deviceInputSend.sendData(msg);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return false;
    }

    /**
     * Only the menu, back and home keys count as intercepted; every other key code gives false.
     */
    protected boolean interceptKey(int keycode) {
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                return true;
            default:
                return false;
        }
    }

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    public abstract boolean onKeyUp(int keyCode, KeyEvent event);

}
