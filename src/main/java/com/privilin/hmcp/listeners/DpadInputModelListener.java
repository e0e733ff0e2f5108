package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.enums.ScreenOrientation;

public interface DpadInputModelListener {
    /**
     * Records a mapped event: action type, point and the mapping mode coordinate.
     */
    void onCacheModeMapEvent(int actionType, float x, float y, PointCoord fnMode);

    boolean onIsNativeDpadGame();

    PointCoord onMapPointCoord(int keyCode);

    PointCoord onMappingEvent(int keyCode);

    String onMappingVersion();

    ScreenOrientation onScreenOrientation();

    /**
     * Two overloads: the key as an int code or as a name string.
     */
    void onSendKeyboardEvent(String event, int keyCode);

    void onSendKeyboardEvent(String event, String keyName);

    void onSendMotionEvent(int actionType, FPoint point);
}
