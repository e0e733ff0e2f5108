package com.draletro.player;

/**
 * The input kinds an event can come from.
 */
public enum EventType {
    EVENT_TYPE_GAMEPAD, EVENT_TYPE_KEYBOARD, EVENT_TYPE_MOUSE, EVENT_TYPE_TOUCH
}
