package com.draletro.lpestimate.player;

import android.view.Surface;

/**
 * A test-clip player: set url, surface and listeners, then start.
 */
public interface PlayerContract {
    void setUrl(String url);

    void setSurface(Surface surface);

    void setListener(PlaybackListener listener);

    void setStatsListener(PlayerProgressListener listener);

    void start();

    /**
     * Width of the picture being played; valid after start().
     */
    int getVideoWidth();

    void destroy();
}
