package com.privilin.hmcp.beans;

import com.privilin.hmcp.enums.CloudFileProtocol;

import java.io.Serializable;

/**
 * A file in the user's cloud space; path is the local folder a download goes to.
 */
public class CloudFile implements Serializable {
    /**
     * This is a plain holder. Every setter stores its value as given, null included, with no
     * checks.
     */
    private String name;
    private String cloudPath;
    private String path;
    private String url;
    private String fileType;
    private long size;
    private long downloadTime;
    private double videoDuration;
    /**
     * Transfers use HTTP unless setOperationMode changes it. Passing null to the setter clears
     * this default.
     */
    private CloudFileProtocol operationMode = CloudFileProtocol.HTTP;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public void setCloudPath(String cloudPath) {
        this.cloudPath = cloudPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public double getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(double videoDuration) {
        this.videoDuration = videoDuration;
    }

    public CloudFileProtocol getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(CloudFileProtocol operationMode) {
        this.operationMode = operationMode;
    }

    /**
     * The name the file is saved under locally.
     */
    public String getDownloadedName() {
        return name;
    }

    @Override
    public String toString() {
        // The output leaves out url, downloadTime, videoDuration and operationMode.
        return "CloudFile{name='" + name + "', cloudPath='" + cloudPath + "', path='" + path
                + "', size=" + size + ", fileType='" + fileType + "'}";
    }
}
