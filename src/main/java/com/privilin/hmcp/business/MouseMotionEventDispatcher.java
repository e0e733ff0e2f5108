/*
 * Reports each mouse button press and release once, even when Android delivers the same click both
 * as a generic motion event (button press or release) and as a touch event (down or up). Each
 * accepted event is copied into an EventData, stored in one of three maps keyed by its MotionEvent
 * event time, and appended to a first-in-first-out queue. handleMotionEvent then looks up all
 * three maps at that time and decides between down and up. The handle flags on the matched records
 * let only the first arrival of a click return true. After a reported up, old records are pruned
 * from the queue and from their maps.
 */
package com.privilin.hmcp.business;

import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MouseMotionEventDispatcher {

    private static final String TAG = MouseMotionEventDispatcher.class.getSimpleName();

    /**
     * Wall-clock age after which a record may be pruned. Younger records stay, so a later twin
     * with the same event time can still find them.
     */
    private static final long EVENT_OFFLINE_MINIMUM_TIME_MS = 1000L;

    /**
     * Keyed by MotionEvent.getEventTime(). A later event with the same event time replaces the
     * earlier entry in the same map, while the queue still holds both.
     */
    private final HashMap<Long, EventData> genericMotionEventMap = new HashMap<>();
    private final HashMap<Long, EventData> touchMotionEventDownMap = new HashMap<>();
    private final HashMap<Long, EventData> touchMotionEventUpMap = new HashMap<>();

    /**
     * Map entries are removed only when their queue entry is pruned, so each record lives in both
     * structures until then.
     */
    private final ArrayList<EventData> eventQueue = new ArrayList<>();//按照先进先出的机制，MotionEvent数据先生成的会排在前面，后生成的会放到末尾

    private enum EventType {
        NONE, DOWN, UP
    }

    /**
     * Non-mouse sources, and actions other than button press or release, return false without
     * storing anything. Otherwise the return value says whether this call is the first report of
     * that press or release.
     */
    public boolean genericMotionEvent(MotionEvent event) {
        LogUtils.i(TAG, "onGenericMotionEvent called");
        if (!isMouse(event)) {
            LogUtils.i(TAG, "generic motion event is not mouse source");
            return false;
        }

        final int action = event.getAction();
        if (action != MotionEvent.ACTION_BUTTON_PRESS && action != MotionEvent.ACTION_BUTTON_RELEASE) {
            LogUtils.i(TAG, "generic motion event action is not press or release");
            return false;
        }

        LogUtils.i(TAG, "trash size: " + eventQueue.size());
        LogUtils.i(TAG, "genericMotionEventMap size: " + genericMotionEventMap.size());

        final EventData eventData = getEventData(event);
        eventData.type = EventData.TYPE_GENERIC_EVENT;
        // Arrival time on the wall clock, used only for pruning. The eventTime, taken from the
        // event's own clock, is the key that pairs a generic event with its touch twin.
        eventData.timeStamp = System.currentTimeMillis();
        genericMotionEventMap.put(eventData.eventTime, eventData);
        eventQueue.add(eventData);

        return handleMotionEvent(eventData.eventTime);
    }

    /**
     * Follows the same flow for touch events, accepting only ACTION_DOWN and ACTION_UP. Downs and
     * ups go to separate maps, so a down and an up with the same event time do not overwrite each
     * other.
     */
    public boolean touchMotionEvent(MotionEvent event) {
        LogUtils.i(TAG, "onTouchMotionEvent called");
        if (!isMouse(event)) {
            LogUtils.i(TAG, "touch motion event is not mouse source");
            return false;
        }

        final int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
            LogUtils.i(TAG, "touch motion event action is not down or up");
            return false;
        }

        LogUtils.i(TAG, "trash size: " + eventQueue.size());
        LogUtils.i(TAG, "touchMotionEventDownMap size: " + touchMotionEventDownMap.size());
        LogUtils.i(TAG, "touchMotionEventUpMap size: " + touchMotionEventUpMap.size());

        EventData eventData = getEventData(event);
        eventData.timeStamp = System.currentTimeMillis();

        if (action == MotionEvent.ACTION_DOWN) {
            eventData.type = EventData.TYPE_TOUCH_DOWN_EVENT;
            touchMotionEventDownMap.put(eventData.eventTime, eventData);
        } else {
            eventData.type = EventData.TYPE_TOUCH_UP_EVENT;
            touchMotionEventUpMap.put(eventData.eventTime, eventData);
        }
        eventQueue.add(eventData);

        return handleMotionEvent(eventData.eventTime);
    }

    /**
     * Joins the record just stored with any twin from the other path already seen at the same
     * event time.
     */
    private boolean handleMotionEvent(final long eventTime) {
        //读取三个集合相应的MotionEvent数据
        final EventData genericEvent = genericMotionEventMap.get(eventTime);
        final EventData touchDownEvent = touchMotionEventDownMap.get(eventTime);
        final EventData touchUpEvent = touchMotionEventUpMap.get(eventTime);

        final EventType eventType = determineEventType(genericEvent, touchDownEvent, touchUpEvent);
        if (eventType == EventType.NONE) {
            LogUtils.i(TAG, "is not click event and ignore");
            //不是点击事件不处理
            return false;
        }

        if (eventType == EventType.DOWN) {
            return handleDownEvent(genericEvent, touchDownEvent);
        } else {
            return handleUpEvent(genericEvent, touchUpEvent);
        }
    }

    private EventType determineEventType(final EventData genericEvent,
                                         final EventData touchDownEvent,
                                         final EventData touchUpEvent) {
        boolean isDownEvent = false;
        boolean isUpEvent = false;

        if (genericEvent != null) {
            LogUtils.i(TAG, "genericMotionEvent: " + genericEvent);
            if (genericEvent.action == MotionEvent.ACTION_BUTTON_PRESS) {
                isDownEvent = true;
            } else if (genericEvent.action == MotionEvent.ACTION_BUTTON_RELEASE) {
                isUpEvent = true;
            }
        }

        if (touchDownEvent != null) {
            LogUtils.i(TAG, "touchDownEvent: " + touchDownEvent);
            if (touchDownEvent.action == MotionEvent.ACTION_DOWN) {
                isDownEvent = true;
            }
        }

        if (touchUpEvent != null) {
            LogUtils.i(TAG, "touchUpEvent: " + touchUpEvent);
            if (touchUpEvent.action == MotionEvent.ACTION_UP) {
                isUpEvent = true;
            }
        }

        // A press on either path takes priority over a release at the same event time. For
        // example, a generic press and a touch up both stored at t=500 give DOWN.
        if (isDownEvent) {
            return EventType.DOWN;
        }

        if (isUpEvent) {
            return EventType.UP;
        }

        return EventType.NONE;
    }

    /**
     * The first path to arrive marks both records as handled and returns true; the later path at
     * the same event time sees either mark and returns false. Example: generic press at t=500
     * returns true and flags touch down t=500; the touch down then returns false.
     */
    private boolean handleDownEvent(final EventData genericEvent, final EventData touchDownEvent) {
        /*
            如果检测到generic事件：根据handle标记判断touch事件是否处理过了否则设置true，
            否则（没有检测出generic事件）：判断touch事件是否处理过，否则设置true
         */
        if (genericEvent != null) {
            // Either record's flag marks the press as already reported.
            final boolean eventDuplicate = genericEvent.handle
                    || (touchDownEvent != null && touchDownEvent.handle);
            if (!eventDuplicate) {
                genericEvent.handle = true;
                if (touchDownEvent != null) {
                    touchDownEvent.handle = true;
                }

                LogUtils.i(TAG, "handle-event down generic");
                return true;
            } else {
                LogUtils.i(TAG, "generic don`t handle down event");
            }
        } else if (touchDownEvent != null) {
            // With no generic record, only the touch flag is checked. If the generic press arrives
            // later at the same time, it sees this flag through the OR above and returns false.
            final boolean eventDuplicate = touchDownEvent.handle;
            if (!eventDuplicate) {
                touchDownEvent.handle = true;

                LogUtils.i(TAG, "handle-event down touch");
                return true;
            } else {
                LogUtils.i(TAG, "touch can`t handle down event");
            }
        }

        return false;
    }

    /**
     * A flag on either record blocks the up, and a successful up marks every record present.
     * Example: a touch up at t=900 returns true; the generic release at t=900 then finds the touch
     * record flagged and returns false.
     */
    private boolean handleUpEvent(final EventData genericEvent, final EventData touchUpEvent) {
        /*
            如果判断到generic事件：则判断generic经事件是否处理过，touch事件是否处理过，开放处理项（未处理过或处理）
            判断到touch项：判断touch事件是否处理过，开放处理项（未处理过）
         */
        if (genericEvent != null && genericEvent.handle) {
            LogUtils.i(TAG, "generic already handle up event");
            return false;
        }

        if (touchUpEvent != null && touchUpEvent.handle) {
            LogUtils.i(TAG, "touch already handle up event");
            return false;
        }

        if (genericEvent != null) {
            genericEvent.handle = true;

            LogUtils.i(TAG, "handle-event up generic");
        }

        if (touchUpEvent != null) {
            touchUpEvent.handle = true;

            LogUtils.i(TAG, "handle-event up touch");
        }

        // Pruning runs only after a reported up. Records left by downs and by duplicates are
        // cleared during later clicks.
        processEventQueue();

        return true;
    }

    private void processEventQueue() {
        // Checks at most six head records per call.
        int minimumOfflineEventCount = 0;//每次最多检查队列的前6个数据
        final long timeStamp = System.currentTimeMillis();

        while (minimumOfflineEventCount <= 5 && !eventQueue.isEmpty()) {
            minimumOfflineEventCount++;

            /*
                读取队列的第0个数据，进行时间戳判断；
                未超时则停止（后面的事件更新，也不会超时），
                超时则从队列和对应集合中移除
             */
            final EventData eventData = eventQueue.get(0);
            // The queue is in arrival order, so once one record is younger than a second, every
            // record after it is younger too. abs() makes the test depend only on the distance
            // between the two times.
            if (Math.abs(timeStamp - eventData.timeStamp) < EVENT_OFFLINE_MINIMUM_TIME_MS) {
                break;
            }

            eventQueue.remove(0);

            // The type set on insertion picks the map. Removal is by eventTime, so if a newer
            // record replaced this one under the same key, that newer map entry is removed as
            // well.
            if (eventData.type == EventData.TYPE_GENERIC_EVENT) {
                genericMotionEventMap.remove(eventData.eventTime);
            } else if (eventData.type == EventData.TYPE_TOUCH_DOWN_EVENT) {//touch事件中分辨key为down和up的事件
                touchMotionEventDownMap.remove(eventData.eventTime);
            } else {
                touchMotionEventUpMap.remove(eventData.eventTime);
            }
        }
    }

    /**
     * Bitmask test: true when every bit of SOURCE_MOUSE is set in the event's source, so combined
     * sources still count.
     */
    public boolean isMouse(final MotionEvent event) {
        return ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE);
    }

    private EventData getEventData(final MotionEvent event) {
        final EventData eventData = new EventData();
        eventData.action = event.getAction();
        // getActionButton needs API 23. On older versions actionButton stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            eventData.actionButton = event.getActionButton();
        }
        eventData.buttonState = event.getButtonState();
        eventData.eventTime = event.getEventTime();
        eventData.downTime = event.getDownTime();
        eventData.deviceId = event.getDeviceId();
        return eventData;
    }

    /**
     * Snapshot of the MotionEvent fields used here; the MotionEvent itself is not kept. handle is
     * the flag that the down and up handlers read and set on both twins.
     */
    public static class EventData {
        public static final int TYPE_GENERIC_EVENT = 1;
        public static final int TYPE_TOUCH_DOWN_EVENT = 2;
        public static final int TYPE_TOUCH_UP_EVENT = 3;

        public int action;
        public int actionButton;
        public int buttonState;
        public long eventTime;
        public long downTime;
        public int deviceId;
        public boolean handle = false;
        public long timeStamp;
        public int type;

        @Override
        public String toString() {
            return "EventData{" +
                    "action=" + action +
                    ", actionButton=" + actionButton +
                    ", buttonState=" + buttonState +
                    ", eventTime=" + eventTime +
                    ", downTime=" + downTime +
                    ", deviceId=" + deviceId +
                    ", handle=" + handle +
                    ", timeStamp=" + timeStamp +
                    ", type=" + type +
                    '}';
        }
    }
}
