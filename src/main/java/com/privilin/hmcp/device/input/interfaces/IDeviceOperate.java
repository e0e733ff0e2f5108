package com.privilin.hmcp.device.input.interfaces;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Handles the events of one kind of input device; true means the event was consumed.
 */
public interface IDeviceOperate {
    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    /**
     * Generic motion events, with the same rule: true means consumed.
     */
    boolean onGenericMotionEvent(MotionEvent event);
}
