package com.draletro.core.eventsystem;

public class FrameRenderedEvent extends BaseEvent {

    public final long timestampMs;

    public FrameRenderedEvent(long timestampMs) {
        // Passes false to BaseEvent, like the other measurement events.
        super(false);
        this.timestampMs = timestampMs;
    }

    @Override
    public String toString() {
        return "FrameRenderedEvent{timestampMs=" + timestampMs + "}";
    }
}
