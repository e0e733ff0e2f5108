package com.draletro.player.network;

/**
 * Only a holder for the connection state and operation enums.
 */
public class ControlNetwork {

    public enum ConnectionState {
        IDLE, CONNECTING, CONNECTED, DISCONNECTED
    }

    public enum MoonlightOp {
        NONE, CONNECT, DISCONNECT
    }
}
