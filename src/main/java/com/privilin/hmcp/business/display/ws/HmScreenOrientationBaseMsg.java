package com.privilin.hmcp.business.display.ws;

public class HmScreenOrientationBaseMsg<T> {
    public String type;
    public String cid;
    public String bid;
    public String mid;
    public T data;

    /**
     * mid is not set here and stays null until a caller fills it.
     */
    public HmScreenOrientationBaseMsg(String type, String cid, String bid) {
        this.type = type;
        this.cid = cid;
        this.bid = bid;
    }
}
