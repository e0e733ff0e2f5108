package com.privilin.hmcp.beans;

/**
 * Settings of a cloud-file transfer: the upload websocket URL, the business and instance ids, and
 * how files are cut and acknowledged (ack timeout in ms).
 */
public class CloudFileConfig {
    /**
     * The fields are public as well as exposed through getters, so a parser can fill them
     * directly. Unset numbers stay 0.
     */
    public String url;
    public String bid;
    public String cid;
    public long ackTimeout;
    public int fileCacheSize;
    public int fileSegmentCoefficient;
    public int fileSegmentCount;

    public long getAckTimeout() {
        return ackTimeout;
    }

    public int getFileCacheSize() {
        return fileCacheSize;
    }

    public int getFileSegmentCoefficient() {
        return fileSegmentCoefficient;
    }

    public int getFileSegmentCount() {
        return fileSegmentCount;
    }
}
