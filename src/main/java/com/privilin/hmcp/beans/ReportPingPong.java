package com.privilin.hmcp.beans;

/**
 * Report event (sent as JSON through CountlyUtil).
 */
public class ReportPingPong extends ReportEventDataVer {
    public String pingPongTime;

    public ReportPingPong(String pingPongTime) {
        this.pingPongTime = pingPongTime;
    }
}
