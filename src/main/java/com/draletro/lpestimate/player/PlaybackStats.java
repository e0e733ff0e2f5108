package com.draletro.lpestimate.player;

/**
 * One report of a playing test clip. videoWidth is -1 while the renderer is not running.
 */
public class PlaybackStats {
    public String url;
    public int width;
    public int height;
    public int cacheSize;
    /**
     * -1 is a state marker, not a size; check for it before using this as a width.
     */
    public int videoWidth;
    public int frameCount;
    public int progress;
    public int fps;
    public int decodeTimeMs;
    public int droppedFrames;
}
