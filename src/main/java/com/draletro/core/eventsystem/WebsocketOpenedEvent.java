package com.draletro.core.eventsystem;

/**
 * A marker event with no fields; only its type matters to subscribers.
 */
public class WebsocketOpenedEvent extends BaseEvent {

    @Override
    public String toString() {
        return "WebsocketOpenedEvent";
    }
}
