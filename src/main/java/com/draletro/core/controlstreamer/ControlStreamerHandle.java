package com.draletro.core.controlstreamer;

/**
 * Takes the raw control packets received on the stream's control channel.
 */
public interface ControlStreamerHandle {

    /**
     * data is the received buffer, read from offset on.
     */
    void onPacket(byte[] data, int offset);
}
