/*
 * Routes events through one greenrobot EventBus per event class, kept in a concurrent map.
 * register creates the bus for a class when it is first needed. post and postOnMainThread check
 * that the event directly extends BaseEvent, then look up the bus by the event's exact runtime
 * class and dispatch, either on the caller's thread or later on the main looper. A post made
 * before any register call for that class reaches no bus and is only logged.
 */
package com.draletro.core.eventsystem;

import android.os.Handler;
import android.os.Looper;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.utils.SystemUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class EventBusManager implements EventSystem {

    /**
     * releaseInstance nulls this reference, so the next getInstance builds a fresh manager with an
     * empty bus map.
     */
    private static EventSystem instance;

    ConcurrentHashMap<Class<?>, EventBus> busMap = new ConcurrentHashMap<>();

    public static EventSystem getInstance() {
        synchronized (EventBusManager.class) {
            if (instance == null) {
                instance = new EventBusManager();
                VIULogger.water(VIULogger.DEBUG,"EventSystem", "API-> createInstance");
            }
            return instance;
        }
    }

    public static void releaseInstance() {
        synchronized (EventBusManager.class) {
            if (instance != null) {
                VIULogger.water(VIULogger.DEBUG,"EventSystem", "API-> releaseInstance");
                instance = null;
            }
        }
    }

    /**
     * Inside this class it is called only from the synchronized register, so two registrations
     * cannot create separate buses for the same class.
     */
    EventBus getBus(Class<?> eventCls) {
        if (!busMap.containsKey(eventCls)) {
            busMap.put(eventCls, new EventBus());
        }
        return busMap.get(eventCls);
    }

    @Override
    public void unregister(Class<?> eventCls, Object subscriber) {
        // findBus never creates a bus, so unregistering for a class nobody registered does
        // nothing.
        EventBus bus = findBus(eventCls);
        if (bus != null) {
            try {
                if (bus.isRegistered(subscriber)) {
                    bus.unregister(subscriber);
                    VIULogger.water(VIULogger.DEBUG,"EventSystem", "API-> unregister event: "
                            + eventCls.getSimpleName() + " by " + SystemUtils.getClassName(subscriber));
                } else {
                    VIULogger.water(VIULogger.DEBUG,"EventSystem", "API-> unregister event but not registered: "
                            + eventCls.getSimpleName() + " by " + SystemUtils.getClassName(subscriber));
                }
            } catch (Exception e) {
                VIULogger.water(VIULogger.ERROR,"EventSystem", "API-> unregister event " + eventCls.getSimpleName()
                        + " by " + SystemUtils.getClassName(subscriber) + ",exception:" + e.getMessage());
            }
        }
    }

    @Override
    public void post(Object event) {
        postInternal(event, false);
    }

    /**
     * With isMainThread true, a new main-looper Handler queues the dispatch and the call returns
     * at once. Otherwise subscribers are invoked on the calling thread before post returns.
     */
    void postInternal(final Object event, boolean isMainThread) {
        if (!isValidEvent(event)) {
            // A null event throws NullPointerException in isValidEvent, before this log line is
            // reached.
            VIULogger.water(VIULogger.ERROR,"EventSystem", "the event posting is not valid event:" + event.toString());
            return;
        }
        if (isMainThread) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(event);
                }
            });
        } else {
            dispatch(event);
        }
    }

    EventBus findBus(Class<?> eventCls) {
        if (busMap.containsKey(eventCls)) {
            return busMap.get(eventCls);
        } else {
            return null;
        }
    }

    @Override
    public synchronized void register(Class<?> eventCls, Object subscriber) {
        try {
            EventBus bus = getBus(eventCls);
            // EventBus throws if the same subscriber is registered twice, so this check makes a
            // repeated register call a no-op.
            if (!bus.isRegistered(subscriber)) {
                bus.register(subscriber);
                VIULogger.water(VIULogger.DEBUG,"EventSystem", "API-> register event " + eventCls.getSimpleName() + " by "
                        + SystemUtils.getClassName(subscriber));
            }
        } catch (Exception e) {
            e.printStackTrace();
            VIULogger.water(VIULogger.ERROR,"EventSystem", "API-> register event " + eventCls.getSimpleName() + " by "
                    + SystemUtils.getClassName(subscriber) + ",exception:" + e.getMessage());
        }
    }

    @Override
    public void postOnMainThread(Object event) {
        postInternal(event, true);
    }

    /**
     * The bus is found by the exact runtime class, so a subclass of a registered event class finds
     * no bus. The BaseEvent cast is reached only after isValidEvent passed in postInternal.
     */
    void dispatch(Object event) {
        EventBus bus = findBus(event.getClass());
        if (bus != null) {
            BaseEvent baseEvent = (BaseEvent) event;
            if (baseEvent.logEnabled) {
                VIULogger.water(VIULogger.DEBUG,"EventSystem", "API-> post event " + event.toString());
            }
            try {
                bus.post(event);
            } catch (Exception e) {
                VIULogger.water(VIULogger.ERROR,"EventSystem", "API-> post event " + event.toString() + ",exception:" + e.getMessage());
            }
        } else {
            VIULogger.water(VIULogger.DEBUG,"EventSystem", "API-> post event " + event.toString() + ", but no subscriber!!!");
        }
    }

    /**
     * The superclass's simple name must be "BaseEvent", so only direct subclasses pass. A
     * BaseEvent instance fails because its superclass is Object, and a subclass of a subclass also
     * fails.
     */
    boolean isValidEvent(Object event) {
        Class<?> superCls = event.getClass().getSuperclass();
        return superCls != null && (superCls.getSimpleName().equals(BaseEvent.class.getSimpleName()));
    }

}
