package com.draletro.play.ping;

public class PingResult {
    private final boolean reachable;
    private final float timeTaken;

    /**
     * timeTaken is in ms and is recorded even when the host is unreachable.
     */
    public PingResult(boolean reachable, float timeTaken) {
        this.reachable = reachable;
        this.timeTaken = timeTaken;
    }

    public boolean isReachable() {
        return reachable;
    }

    public float getTimeTaken() {
        return timeTaken;
    }
}
