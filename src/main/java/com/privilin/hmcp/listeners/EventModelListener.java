package com.privilin.hmcp.listeners;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.privilin.hmcp.enums.ScreenOrientation;

/**
 * Everything the event model asks of its host: sending events, key state, mouse moves and
 * orientation.
 */
public interface EventModelListener {
    boolean isInterceptKey(int keyCode);

    boolean onArmMouseHandleTouchEvent(MotionEvent event);

    boolean onBattleHandleEvent(int keyCode, KeyEvent event);

    boolean onEventSend(String content);

    String onGamePadNumInBattle(String gamePadIndex);

    void onGamePadStart(InputDevice inputDevice);

    void onInputDeviceSend(int type, int state);

    int onInputType();

    /**
     * Three onKeyboardEvent overloads: key name, key name with a gamepad id, or int key code.
     */
    void onKeyboardEvent(String action, String key);

    void onKeyboardEvent(String action, String key, String gamePadId);

    void onKeyboardEvent(String action, int key);

    int onKeyboardMode();

    boolean onListenHover();

    void onMouseBackEvent();

    void onMouseInputEvent(float x, float y);

    boolean onNativeDpadGame();

    void onProcessMouseMove(KeyEvent event);

    void onProcessMouseMove(MotionEvent event, int historyPos);

    /**
     * onPutDownEventMap and onRemoveDownEventMap add and drop one key of the down-event map.
     */
    void onPutDownEventMap(String key, String value);

    void onRemoveDownEventMap(String key);

    ScreenOrientation onScreenOrientation();

    void onSightBeadButtonClick();
}
