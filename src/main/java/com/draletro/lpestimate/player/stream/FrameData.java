package com.draletro.lpestimate.player.stream;

/**
 * One NAL unit cut from a raw stream; type 0 picture, 1 SPS, 2 PPS, 3 VPS.
 */
public class FrameData {
    public byte[] data;
    public int size;
    /**
     * Uses the same type codes as VideoRenderer.submitDecodeUnit dataType, so it can be passed
     * straight through.
     */
    public int type;
    public int index;
}
