package com.privilin.hmcp.beans;

/**
 * Report event (sent as JSON through CountlyUtil).
 */
public class ReportSaasWSMessage extends ReportEventDataVer {
    public String type;
    public String operation;
    public String payload;

    public ReportSaasWSMessage(String type, String operation, String payload) {
        this.type = type;
        this.operation = operation;
        this.payload = payload;
    }
}
