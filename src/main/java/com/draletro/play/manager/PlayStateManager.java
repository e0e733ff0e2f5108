package com.draletro.play.manager;

/**
 * End-of-session hook of the play managers: the periodic ping started with the game stops here.
 */
public class PlayStateManager {
    private static final PlayStateManager INSTANCE = new PlayStateManager();

    public static PlayStateManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
        // Does nothing when no ping timer is running, so a second reset has no effect.
        PingManager.getInstance().stopPing();
    }
}
