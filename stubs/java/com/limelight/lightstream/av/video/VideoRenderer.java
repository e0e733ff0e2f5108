// Stand-in for the moonlight-fork video decoder/renderer interface; not the real engine.
package com.limelight.lightstream.av.video;

public interface VideoRenderer {
    /**
     * @param type 0 picture, 1 SPS, 2 PPS, 3 VPS
     * @return -1 when the unit could not be decoded
     */
    int submitDecodeUnit(byte[] data, int length, int type, int frameNumber,
                         long receiveTimeMs, long enqueueTimeMs, long param1, long param2);
}
