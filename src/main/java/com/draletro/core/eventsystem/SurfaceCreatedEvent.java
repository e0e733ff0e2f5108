package com.draletro.core.eventsystem;

/**
 * A marker event with no fields; only its type matters to subscribers.
 */
public class SurfaceCreatedEvent extends BaseEvent {

    @Override
    public String toString() {
        return "SurfaceCreatedEvent";
    }
}
