package com.privilin.hmcp.beans;

/**
 * Report event (sent as JSON through CountlyUtil).
 */
public class ReportStartPlayStream extends ReportEventDataVer {
    public String resolutionId;
    public String bitRate;
    public String frameRate;

    public ReportStartPlayStream(String resolutionId, String bitRate, String frameRate) {
        this.resolutionId = resolutionId;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
    }
}
