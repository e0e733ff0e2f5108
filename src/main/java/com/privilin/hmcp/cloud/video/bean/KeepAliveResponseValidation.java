package com.privilin.hmcp.cloud.video.bean;

import com.privilin.hmcp.beans.CloudFile;

/**
 * Ties a keep-alive reply to the request it answers: same request time and same file.
 */
public class KeepAliveResponseValidation {
    private long requestTime;
    private CloudFile cloudFile;

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setCloudFile(CloudFile cloudFile) {
        this.cloudFile = cloudFile;
    }

    public boolean checkResponseValidity(long requestTime, CloudFile file) {
        // Compares the file by identity, not equals, so a reply for an equal but different file
        // object is rejected. An unset file never matches.
        return this.requestTime == requestTime && cloudFile != null && cloudFile == file;
    }
}
