package com.draletro.lpestimate.player;

/**
 * Implementations run on the main thread once per player tick, so onProgress should return
 * quickly.
 */
public interface PlayerProgressListener {
    /**
     * Playback stats, reported on the main thread once per player tick.
     */
    void onProgress(PlaybackStats stats);
}
