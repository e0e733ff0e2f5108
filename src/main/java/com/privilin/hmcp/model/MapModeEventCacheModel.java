/*
 * Keeps pending mapped events so their releases can be replayed through a
 * MapModeEventCacheModelListener, which also supplies reference coordinates and the mapping table.
 * Plain presses and the direction and trackball controls go in mapModeEventMap, keyed by position
 * text or a CACHE_EVENT name; fn combinations go in mapFnModeEventMap, keyed by combination code.
 * A cache call with actionType 1 stores and 2 removes; the clear methods send releases for what is
 * stored, and the clear-all methods then empty their map. Without a listener, lookups return null
 * and sends are only logged.
 */
package com.privilin.hmcp.model;

import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.listeners.MapModeEventCacheModelListener;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class MapModeEventCacheModel {
    private static final String TAG = MapModeEventCacheModel.class.getSimpleName();

    private MapModeEventCacheModelListener listener;

    /**
     * Values are either a ready event string or, for CACHE_EVENT keys, the position text; put can
     * store any pair.
     */
    private final ConcurrentHashMap<String, String> mapModeEventMap = new ConcurrentHashMap<>();
    /*记录fnMAPmode事件*/
    private final ConcurrentHashMap<Integer, String> mapFnModeEventMap = new ConcurrentHashMap<>();
    /**
     * These three are instance fields and the two below are static; all are compared only by
     * value.
     */
    public final String CACHE_EVENT_DPAD_DIRECTION = "dpadDirection";
    public final String CACHE_EVENT_TRACKBALL_LEFT = "trackBallL";
    public final String CACHE_EVENT_TRACKBALL_RIGHT = "trackBallR";
    public static final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove";

    public static final String CACHE_EVENT_MORE_POINT_MOVE = "morePointMove";

    public MapModeEventCacheModel() {
    }

    public void put(String key, String value) {
        mapModeEventMap.put(key, value);
    }

    public void remove(String key) {
        mapModeEventMap.remove(key);
    }

    /**
     * 缓存所有 mapmode 事件
     *
     * @param actionType
     * @param x
     * @param y
     * @param coord
     */
    public void cacheModeMapEvent(int actionType, float x, float y, PointCoord coord) {
        // Both floats are joined as text, e.g. x 12.5 and y 40.0 give "12.540.0"; the release must
        // rebuild the same text to remove the entry.
        String key = "" + x + y;
        // 发送事件缓存
        if (actionType == 1) {
            // key为"" + x + y
            if (coord == null) {
                // The stored message uses action 2 with four decimals, e.g.
                // "mouse:2:12.5000,40.0000", so it can later be sent unchanged.
                String event = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, x, y);
                mapModeEventMap.put(key, event);
            } else if (coord == getButtonDirection()) {
                mapModeEventMap.put(CACHE_EVENT_DPAD_DIRECTION, key);
            } else if (coord == getTrackBallL()) {
                mapModeEventMap.put(CACHE_EVENT_TRACKBALL_LEFT, key);
            } else if (coord == getTrackBallR()) {
                mapModeEventMap.put(CACHE_EVENT_TRACKBALL_RIGHT, key);
            }
        }
        // 释放事件清除缓存
        else if (actionType == 2) {
            // Removal uses the same rules; a special coord removes its named entry whatever the
            // position.
            if (coord == null) {
                mapModeEventMap.remove(key);
            } else if (coord == getButtonDirection()) {
                mapModeEventMap.remove(CACHE_EVENT_DPAD_DIRECTION);
            } else if (coord == getTrackBallL()) {
                mapModeEventMap.remove(CACHE_EVENT_TRACKBALL_LEFT);
            } else if (coord == getTrackBallR()) {
                mapModeEventMap.remove(CACHE_EVENT_TRACKBALL_RIGHT);
            }
        }
    }


    public void cacheFnModeMapEvent(int actionType, float x, float y, int keyCode) {
        // 发送事件缓存
        if (actionType == 1) {
            // A repeat press of the same code overwrites the earlier entry.
            String event = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, x, y);
            mapFnModeEventMap.put(keyCode, event);
        }
        // 释放事件清除缓存
        else if (actionType == 2) {
            mapFnModeEventMap.remove(keyCode);
        }
    }

    /**
     * send the release events for a cached event
     *
     * @param key
     */
    public void clearMapModeEvent(String key) {
        // dpad 缓存事件
        if (CACHE_EVENT_DPAD_DIRECTION.equals(key)) {
            // The stored value is unused here; a move then a release are sent at the listener's
            // current dpad point.
            sendMotionEvent(3, getDpadPoint());
            sendMotionEvent(2, getDpadPoint());
        }
        // trackball 左缓存事件
        else if (CACHE_EVENT_TRACKBALL_LEFT.equals(key)) {
            sendMotionEvent(3, getTrackBallL());
            sendMotionEvent(2, getTrackBallL());
        }
        // trackball 右缓存事件
        else if (CACHE_EVENT_TRACKBALL_RIGHT.equals(key)) {
            sendMotionEvent(3, getTrackBallR());
            sendMotionEvent(2, getTrackBallR());
        }
        // trackball 右缓存事件
        else if (CACHE_EVENT_TRACKBALL_RIGHT_MOVE.equals(key)) {
            // Uses the same right trackball point as the entry above.
            sendMotionEvent(3, getTrackBallR());
            sendMotionEvent(2, getTrackBallR());
        } else if (CACHE_EVENT_MORE_POINT_MOVE.equals(key)) {
            // The stored value is the coordinate text of both messages, action 3 then 2.
            String msgBtnLeft = String.format(Locale.US, "mouse:%d:%s", 3, mapModeEventMap.get(key));
            sendEvent(msgBtnLeft);
            String msgMoved = String.format(Locale.US, "mouse:%d:%s", 2, mapModeEventMap.get(key));
            sendEvent(msgMoved);
        } else {
            // 发送缓存的按下事件
            sendEvent(mapModeEventMap.get(key));
        }
    }

    /**
     * 清除未释放事件并发送释放事件
     */
    public void clearAllMapModeEvent() {
        // ConcurrentHashMap iteration tolerates changes during the loop; the map is cleared only
        // after every release is sent.
        for (String key : mapModeEventMap.keySet()) {
            clearMapModeEvent(key);
        }
        // 清除缓存池
        mapModeEventMap.clear();
    }


    /**
     * 清除fn事件
     */
    public void cleanFnModeMapEvent(int keycode, boolean isfnbutton) {
        LogUtils.d(TAG, "cleanFnModeMapEvent" + " keycode:" + keycode + " isfn" + isfnbutton);

        ArrayList<Integer> temp = new ArrayList<>();
        for (int key : mapFnModeEventMap.keySet()) {

            // Codes split into fn part key / 1000 and key part key % 1000, e.g. 59029 gives 59 and
            // 29; only key-part matches are collected.
            if (keycode == (isfnbutton ? (key / 1000) : (key % 1000))) {
                if (isfnbutton == true) continue;
                else temp.add(key);

            }
        }
        if (temp.size() < 1) return;

        // Each collected code is looked up in the listener's table and handed back with action 2,
        // possibly with a null coord; the cache entry itself stays.
        ConcurrentHashMap<Integer, PointCoord> keyboardEventCoordMap = getMappingEventMap();
        if (keyboardEventCoordMap != null) {
            for (Integer key : temp) {
                PointCoord coord = keyboardEventCoordMap.get(key);
                sendMappingEvent(coord, key);
            }
        }
    }


    /*清除fn*/
    public void clearAllFnModeMapEvent() {
        // Each cached string is sent as is, then the map is emptied.
        for (Integer event : mapFnModeEventMap.keySet()) {
            clearFnModeMapEvent(event);
        }
        mapFnModeEventMap.clear();
    }

    public void setListener(MapModeEventCacheModelListener listener) {
        this.listener = listener;
    }

    /*******************************************************************************
     *
     * Interfaces
     *
     *******************************************************************************/

    private void sendEvent(String event) {
        if (listener != null) {
            listener.onSendEvent(event);
        } else {
            LogUtils.i(TAG, "sendEvent fail(FPoint)");
        }
    }

    private void sendMotionEvent(int actionType, FPoint point) {
        if (listener != null) {
            listener.onSendMotionEvent(actionType, point);
        } else {
            LogUtils.i(TAG, "sendMotionEvent fail(FPoint)");
        }
    }

    private void sendMotionEvent(int actionType, PointCoord point) {
        if (listener != null) {
            listener.onSendMotionEvent(actionType, point);
        } else {
            LogUtils.i(TAG, "sendMotionEvent fail(PointCoord)");
        }
    }

    /**
     * The action passed is always 2.
     */
    private void sendMappingEvent(PointCoord coord, int keycode) {
        if (listener != null) {
            listener.onSendMappingEvent(coord, 2, keycode);
        } else {
            LogUtils.i(TAG, "sendMotionEvent fail(PointCoord)");
        }
    }

    private PointCoord getButtonDirection() {
        PointCoord coord = null;
        if (listener != null) {
            coord = listener.onButtonDirection();
        } else {
            LogUtils.i(TAG, "getButtonDirection fail");
        }
        return coord;
    }

    private PointCoord getTrackBallL() {
        PointCoord coord = null;
        if (listener != null) {
            coord = listener.onTrackBallL();
        } else {
            LogUtils.i(TAG, "getTrackBallL fail");
        }
        return coord;
    }

    private PointCoord getTrackBallR() {
        PointCoord coord = null;
        if (listener != null) {
            coord = listener.onTrackBallR();
        } else {
            LogUtils.i(TAG, "getTrackBallR fail");
        }
        return coord;
    }

    private FPoint getDpadPoint() {
        FPoint fPoint = null;
        if (listener != null) {
            fPoint = listener.onDpadPoint();
        } else {
            LogUtils.i(TAG, "getDpadPoint fail");
        }
        return fPoint;
    }

    private ConcurrentHashMap<Integer, PointCoord> getMappingEventMap() {
        ConcurrentHashMap<Integer, PointCoord> map = null;
        if (listener != null) {
            map = listener.onGetMappingEventMap();
        } else {
            LogUtils.i(TAG, "getMappingEventMap fail");
        }
        return map;
    }


    private void clearFnModeMapEvent(int event) {
        // A code with no entry passes null to the listener.
        String e = mapFnModeEventMap.get(event);
        sendEvent(e);
    }
}
