/*
 * Base class for events; its flag decides whether dispatch logs the event, and it is on by
 * default.
 */
package com.draletro.core.eventsystem;

public class BaseEvent {

    protected boolean logEnabled;

    public BaseEvent() {
        this.logEnabled = true;
    }

    public BaseEvent(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

}
