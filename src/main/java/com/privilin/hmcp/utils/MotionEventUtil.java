/*
 * Turns Android input into the text commands this code sends: joystick axes are read with a dead
 * zone, and mouse, keyboard and gamepad events become colon-separated strings. Every method is
 * static and keeps no state. The gamepad strings share a "gamePad" prefix that can carry an id,
 * and the three-argument keyboard method gets that prefix from getGamePadContent.
 */
package com.privilin.hmcp.utils;

import android.text.TextUtils;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.privilin.hmcp.beans.FPoint;

import java.util.Locale;

public class MotionEventUtil {
    private static final String TAG = MotionEventUtil.class.getSimpleName();

    /**
     * Returns the axis value with the device's flat zone removed, so a magnitude at or below flat
     * gives 0. A negative historyPos reads the current sample; any other value reads that batched
     * historical sample. Example: flat 0.1 turns 0.05 into 0 and leaves -0.3 as -0.3. If the
     * device has no range for this axis and source, the raw current value is returned and
     * historyPos is ignored.
     */
    public static float getCenteredAxis(MotionEvent event,
                                        InputDevice device, int axis, int historyPos) {
        final InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());
        if (range != null) {
            final float flat = range.getFlat();
            final float value = historyPos < 0 ? event.getAxisValue(axis)
                    : event.getHistoricalAxisValue(axis, historyPos);
            if (Math.abs(value) > flat) {
                return value;
            }
        } else {
            return event.getAxisValue(axis);
        }
        return 0;
    }

    /**
     * Clamps both coordinates of the caller's FPoint into 0..1 in place, so the caller also sees
     * the changed values. Locale.US keeps a dot as the decimal separator. Example: pointerCount 1
     * with x 1.2 and y 0.5 gives mouse:1:1.0000,0.5000.
     */
    public static String getSendMotionEventContent(int pointerCount, FPoint fPoint) {
        if (null == fPoint) {
            return "";
        }
        if (fPoint.x > 1) {
            fPoint.x = 1;
        }
        if (fPoint.x < 0) {
            fPoint.x = 0;
        }
        if (fPoint.y > 1) {
            fPoint.y = 1;
        }
        if (fPoint.y < 0) {
            fPoint.y = 0;
        }

        String textStr = String.format(Locale.US, "mouse:%d:%.4f,%.4f", pointerCount, fPoint.x, fPoint.y);
        LogUtils.d(TAG, "getSendMotionEventContent = " + textStr);
        return textStr;
    }

    /**
     * Only keyAction is checked, and the result is action then code, e.g. action K with code 30
     * gives K:30.
     */
    public static String getSendKeyboardEventContent(String keyAction, int eventKey) {
        if (TextUtils.isEmpty(keyAction)) {
            return "";
        }
        String textStr = keyAction + ":" + eventKey;
        LogUtils.d(TAG, "getSendKeyboardEvent = " + textStr);
        return textStr;
    }

    /**
     * Puts the key before the action, the reverse of the int overload, and returns an empty string
     * if either part is empty.
     */
    public static String getSendKeyboardEventContent(String keyAction, String eventKey) {
        if (TextUtils.isEmpty(keyAction) || TextUtils.isEmpty(eventKey)) {
            return "";
        }
        String textStr = "gamePad:" + eventKey + ":" + keyAction;
        LogUtils.d(TAG, "getSendKeyboardEvent = " + textStr);
        return textStr;
    }

    /**************************多手柄keyCode*****************************/
    public static String getSendKeyboardEventContent(String keyAction, String eventKey, String gamePadId) {
        if (TextUtils.isEmpty(keyAction) || TextUtils.isEmpty(eventKey)) {
            return "";
        }
        // A null gamePadId gives the same text as the two-argument overload.
        String textStr = getGamePadContent(gamePadId) + eventKey + ":" + keyAction;
        LogUtils.d(TAG, "getSendKeyboardEvent = " + textStr);
        return textStr;
    }

    /**
     * An id of 2 gives gamePad2:, and an empty id also gives gamePad:.
     */
    public static String getGamePadContent(String gamePadId) {
        if (gamePadId == null) {
            return "gamePad:";
        } else {
            String textStr = String.format("gamePad%s:", gamePadId);
            LogUtils.d(TAG, "getGamePad = " + textStr);
            return textStr;
        }
    }
    /**************************多手柄keyCode*****************************/

    /**************************多手柄方向键*****************************/
    public static String getGamePadHatXEventContent(float hatX) {
        // Locale.ENGLISH keeps the decimal separator a dot, e.g. hatX -1 gives
        // gamePad:ABS_HAT0X:-1.0000.
        return String.format(Locale.ENGLISH,
                "gamePad:ABS_HAT0X:%.4f",
                hatX);
    }

    public static String getGamePadHatXEventContent(String gamePadId, float hatX) {
        return String.format(Locale.ENGLISH,
                "gamePad%s:ABS_HAT0X:%.4f",
                gamePadId, hatX);
    }

    public static String getGamePadHatYEventContent(float hatY) {
        return String.format(Locale.ENGLISH,
                "gamePad:ABS_HAT0Y:%.4f",
                hatY);
    }

    public static String getGamePadHatYEventContent(String gamePadId, float hatY) {
        return String.format(Locale.ENGLISH,
                "gamePad%s:ABS_HAT0Y:%.4f",
                gamePadId, hatY);
    }
    /**************************多手柄方向键*****************************/
}
