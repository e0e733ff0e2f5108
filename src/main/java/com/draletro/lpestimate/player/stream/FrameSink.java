package com.draletro.lpestimate.player.stream;

import android.media.MediaFormat;

/**
 * Receives what a stream source reads, in order: the format (null for raw streams), the frames,
 * then flush once the last frame is out.
 */
public interface FrameSink {
    void onFormat(MediaFormat format);

    /**
     * @param type       0 picture, 1 SPS, 2 PPS, 3 VPS
     * @param frameStart 1 on the last frame of the stream
     */
    void onFrame(byte[] data, int size, int type, int index, int frameStart);

    /**
     * Arrives after the frame flagged frameStart 1; no frames follow it.
     */
    void flush();
}
