package com.draletro.core.eventsystem;

/**
 * Subscriptions are per event class: register and unregister both take the class along with the
 * subscriber.
 */
public interface EventSystem {

    void register(Class<?> eventCls, Object subscriber);

    void unregister(Class<?> eventCls, Object subscriber);

    void post(Object event);

    void postOnMainThread(Object event);
}
