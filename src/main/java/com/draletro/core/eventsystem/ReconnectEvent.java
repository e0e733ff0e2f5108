package com.draletro.core.eventsystem;

/**
 * A marker event with no fields; only its type matters to subscribers.
 */
public class ReconnectEvent extends BaseEvent {

    @Override
    public String toString() {
        return "ReconnectEvent";
    }
}
