package com.draletro.lpestimate.player.render;

import android.media.MediaFormat;
import android.view.Surface;

/**
 * Decodes the frames of a test clip to a surface.
 */
public interface VideoRenderer {
    /** Call setSurface first; raw streams pass a null format. */
    void setup(MediaFormat format);

    /**
     * Must come before setup, which expects the surface to be set already.
     */
    void setSurface(Surface surface);

    /**
     * @param dataType 0 picture, 1 SPS, 2 PPS, 3 VPS
     */
    void submitDecodeUnit(byte[] data, int length, int dataType, int frameType, int frameWebType);

    boolean isDecodeSupported();

    int getRenderLatency();

    int getDecodeTime();

    int getFrameCount();

    boolean isRendering();

    int getVideoWidth();

    void stop();
}
