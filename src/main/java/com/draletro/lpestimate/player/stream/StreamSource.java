package com.draletro.lpestimate.player.stream;

/**
 * Frames read between start and stop are delivered to the FrameSink set through setSink.
 */
public interface StreamSource {
    void setSink(FrameSink sink);

    void start();

    void stop();
}
