package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.PointCoord;

/**
 * onCacheModeMapEvent takes a PointCoord, while onCacheModeMapEvent2 takes a key code instead.
 */
public interface KeyboardInputModelListener {
    void onCacheModeMapEvent(int actionType, float x, float y, PointCoord fnMode);

    void onCacheModeMapEvent2(int actionType, float x, float y, int keyCode);

    void onCleanFnModeMapEvent(int keyCode, boolean ignoreCache);

    boolean onEventSend(String content);

    boolean onMorePointRun();

    boolean onSendMorePointEvent(PointCoord coord, int actionType);

    void onSightBeadButtonClick();
}
