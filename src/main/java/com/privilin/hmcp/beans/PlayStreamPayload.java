package com.privilin.hmcp.beans;

/**
 * Payload of a stream announcement of the access websocket.
 */
public class PlayStreamPayload {
    public int operation;
    public PlayStreamPayloadData data;
}
