package com.draletro.core.eventsystem;

/**
 * A marker event with no fields; only its type matters to subscribers.
 */
public class TokenInvalidEvent extends BaseEvent {

    @Override
    public String toString() {
        return "TokenInvalidEvent";
    }
}
