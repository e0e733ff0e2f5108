package com.privilin.hmcp.listeners;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.privilin.hmcp.enums.ScreenOrientation;

public interface EventModelListener {
    boolean isInterceptKey(int a0);

    boolean onArmMouseHandleTouchEvent(MotionEvent a0);

    boolean onBattleHandleEvent(int a0, KeyEvent a1);

    boolean onEventSend(String a0);

    String onGamePadNumInBattle(String a0);

    void onGamePadStart(InputDevice a0);

    void onInputDeviceSend(int a0, int a1);

    int onInputType();

    void onKeyboardEvent(String a0, String a1);

    void onKeyboardEvent(String a0, String a1, String a2);

    void onKeyboardEvent(String a0, int a1);

    int onKeyboardMode();

    boolean onListenHover();

    void onMouseBackEvent();

    void onMouseInputEvent(float a0, float a1);

    boolean onNativeDpadGame();

    void onProcessMouseMove(KeyEvent a0);

    void onProcessMouseMove(MotionEvent a0, int a1);

    void onPutDownEventMap(String a0, String a1);

    void onRemoveDownEventMap(String a0);

    ScreenOrientation onScreenOrientation();

    void onSightBeadButtonClick();
}
