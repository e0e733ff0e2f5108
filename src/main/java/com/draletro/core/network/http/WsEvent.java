package com.draletro.core.network.http;

/**
 * Steps of a websocket's life, as reported in the step logs.
 */
public enum WsEvent {
    /**
     * Constants are named like the listener callbacks, so the logs show those names.
     */
    onOpen, onMessage, onClosing, onClosed, onFailure
}
