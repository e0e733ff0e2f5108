package com.privilin.hmcp.listeners;

import android.view.InputDevice;
import android.view.KeyEvent;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.enums.ScreenOrientation;

/**
 * Several methods here hand state back to the caller rather than take events: input type, move
 * speed, screen orientation and trackball values.
 */
public interface JoystickInputModelListener {
    void onCacheModeMapEvent(int actionType, float x, float y, PointCoord fnMode);

    boolean onEventSend(String content);

    void onGamePadModeDpadEvent(KeyEvent event, int dpadKeyCode);

    String onGamePadNumInBattle(String gamePadIndex);

    void onGamePadStart(InputDevice inputDevice);

    int onInputType();

    void onMappingProcessKey(KeyEvent event, int actionType);

    boolean onMorePointIsRun();

    void onMouseInputEvent(float x, float y);

    float onMoveSpeed();

    void onProcessDpadKey(KeyEvent event);

    boolean onProcessKey2(KeyEvent event, int actionType);

    void onProcessMouseMove(KeyEvent event);

    void onPutDownEventMap(String key, String value);

    void onPutMapModeEvent(String key, String value);

    void onRemoveDownEventMap(String key);

    void onRemoveMapModeEvent(String key);

    ScreenOrientation onScreenOrientation();

    boolean onTrackBallRMove();

    PointCoord onTrackBallRZ();
}
