package com.draletro.lpestimate.player;

public interface PlaybackListener {
    /**
     * The whole clip has been played; called on the main thread.
     */
    void onPlaybackFinished();
}
