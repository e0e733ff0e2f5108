package com.draletro.core.network.api;

import com.draletro.core.network.NetworkApi;

/**
 * One request sent on a channel and awaiting its reply; handed back to the callback with the reply
 * or on the final timeout.
 */
public class NetworkError {
    public String requestId;
    public int reqCmdId;
    /** Replies carry the next command number (5 -> 6, 7 -> 8 ...). */
    public int rspCmdId;
    public Object data;
    public NetworkApi.NetworkCallback callback;
    public long timeoutMs;
    public boolean retryEnabled = true;
    public long startTime;
    public long lastSendTime;
    public long receiveTime;

    public NetworkError(String requestId, int reqCmdId, Object data, NetworkApi.NetworkCallback callback, long timeoutMs) {
        this.requestId = requestId == null ? "" : requestId;
        this.reqCmdId = reqCmdId;
        this.rspCmdId = reqCmdId + 1;
        this.data = data;
        this.callback = callback;
        this.timeoutMs = timeoutMs;
        this.startTime = System.currentTimeMillis();
        // Until a resend, the last send time is the creation time.
        this.lastSendTime = this.startTime;
    }

    /**
     * Meaningful only once receiveTime is set; e.g. start 1000 and receive 1250 gives 250.
     */
    public long responseDeltaMs() {
        return receiveTime - startTime;
    }

    /**
     * Positive when the reply came after the timeout: a 10000 timeout and a reply 12000 ms after
     * start gives 2000.
     */
    public long timeoutDeltaMs() {
        return receiveTime - startTime - timeoutMs;
    }

    @Override
    public String toString() {
        return "NetworkError{reqID=" + requestId + ",reqCmdID=" + reqCmdId + ",rspCmdID=" + rspCmdId + "}";
    }
}
