package com.privilin.hmcp.business;

/**
 * The sockets a session holds towards the SaaS and the instance.
 */
public enum WebSocketInstanceType {
    ACCESS,
    /**
     * INPUT has no counterpart in WebSocketManager.WebSocketType.
     */
    INPUT,
    INSTANCE_WS_SERVER,
    UPLOAD
}
