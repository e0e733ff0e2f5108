package com.privilin.hmcp.device.input.interfaces;

import android.view.KeyEvent;
import android.view.MotionEvent;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.business.IWebSocket;

/**
 * Entry point for a view's key and motion events, plus button mapping, the websocket and teardown.
 */
public interface IDeviceOperateManager {
    int getCurrentInputMode();

    void onDestroy();

    boolean onGenericMotionEvent(MotionEvent event);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    void setButtonMapping(ButtonMappings gamepadMapping);

    boolean setButtonMappingMode(boolean isSetDefaultMode, int currMode);

    void setWebSocket(IWebSocket webSocket);
}
