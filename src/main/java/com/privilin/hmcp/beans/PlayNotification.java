package com.privilin.hmcp.beans;

/**
 * A common message of the streaming engine passed to the view: its type (message id + 1), the
 * stream it concerns, and its data.
 */
public class PlayNotification {
    public int type;
    public long value;
    public byte[] data;
    public Object payload;

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
