package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.PointCoord;
import java.util.concurrent.ConcurrentHashMap;

public interface MapModeEventCacheModelListener {
    PointCoord onButtonDirection();

    FPoint onDpadPoint();

    /**
     * A ConcurrentHashMap is returned, so the map may be read while other threads change it.
     */
    ConcurrentHashMap<Integer, PointCoord> onGetMappingEventMap();

    void onSendEvent(String content);

    boolean onSendMappingEvent(PointCoord coord, int actionType, int keyCode);

    /**
     * onSendMotionEvent has PointCoord and FPoint overloads.
     */
    void onSendMotionEvent(int actionType, PointCoord point);

    void onSendMotionEvent(int actionType, FPoint point);

    PointCoord onTrackBallL();

    PointCoord onTrackBallR();
}
