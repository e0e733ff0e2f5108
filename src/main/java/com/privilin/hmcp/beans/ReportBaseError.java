package com.privilin.hmcp.beans;

/**
 * Report event (sent as JSON through CountlyUtil).
 */
public class ReportBaseError extends ReportEventDataVer {
    public String errorCode;
    public String errorMessage;

    public ReportBaseError(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
