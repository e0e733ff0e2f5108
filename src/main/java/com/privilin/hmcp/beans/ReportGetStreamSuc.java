package com.privilin.hmcp.beans;

/**
 * Report event (sent as JSON through CountlyUtil).
 */
public class ReportGetStreamSuc extends ReportEventDataVer {
    public String message;
    public String streamType;

    public ReportGetStreamSuc(String message, String streamType) {
        this.message = message;
        this.streamType = streamType;
    }
}
