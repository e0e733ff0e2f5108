package com.draletro.play.manager;

/**
 * Holds no play state between sessions; reset() is the end-of-session hook.
 */
public class PlayStateManager {
    private static final PlayStateManager INSTANCE = new PlayStateManager();

    public static PlayStateManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
    }
}
