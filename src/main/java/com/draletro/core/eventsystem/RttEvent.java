package com.draletro.core.eventsystem;

public class RttEvent extends BaseEvent {

    public final int rtt;

    public RttEvent(int rtt) {
        // Passes false to BaseEvent, like the other measurement events.
        super(false);
        this.rtt = rtt;
    }

    @Override
    public String toString() {
        return "RttEvent{rtt=" + rtt + "}";
    }
}
