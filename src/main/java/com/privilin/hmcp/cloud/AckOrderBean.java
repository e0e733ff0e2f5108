package com.privilin.hmcp.cloud;

public class AckOrderBean {
    public String code;
    public String fileName;
    public String message;
    public CharSequence type;
    public int version;
    public boolean unable;
    public boolean uploadError;
    public boolean uploadReady;
    public boolean uploadSuccess;

    public boolean isUnable() {
        return unable;
    }

    public boolean isUploadError() {
        return uploadError;
    }

    public boolean isUploadReady() {
        return uploadReady;
    }

    public boolean isUploadSuccess() {
        return uploadSuccess;
    }
}
