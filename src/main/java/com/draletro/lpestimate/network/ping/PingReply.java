package com.draletro.lpestimate.network.ping;

/**
 * One echo reply: sequence number and round-trip time in milliseconds.
 */
public class PingReply {
    private final int seq;
    /**
     * In milliseconds, as parsed from the time= field of a ping line.
     */
    private final float time;

    public PingReply(int seq, float time) {
        this.seq = seq;
        this.time = time;
    }

    public int getSeq() {
        return seq;
    }

    public float getTime() {
        return time;
    }
}
