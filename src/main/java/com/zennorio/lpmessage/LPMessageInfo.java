package com.zennorio.lpmessage;

/**
 * One message: its id and payload text.
 */
public class LPMessageInfo {
    private final String mid;
    private final String payload;

    /**
     * Both fields are final, so a message never changes after construction.
     */
    public LPMessageInfo(String mid, String payload) {
        this.mid = mid;
        this.payload = payload;
    }

    public String getMid() {
        return mid;
    }

    public String getPayload() {
        return payload;
    }
}
