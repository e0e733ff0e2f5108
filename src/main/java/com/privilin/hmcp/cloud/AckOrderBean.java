package com.privilin.hmcp.cloud;

/**
 * The upload server's answer to a start or end order; its code tells the state: "ready" (send the
 * file), "success" (the file is there), "error" (this file failed), "unable" (no upload now).
 */
public class AckOrderBean {
    public String code;
    public String fileName;
    public String message;
    public CharSequence type;
    public int version;

    /**
     * Each check compares with the constant first (constant.equals(code)). A null code makes all
     * four checks false rather than throwing.
     */
    public boolean isUnable() {
        return "unable".equals(code);
    }

    public boolean isUploadError() {
        return "error".equals(code);
    }

    public boolean isUploadReady() {
        return "ready".equals(code);
    }

    public boolean isUploadSuccess() {
        return "success".equals(code);
    }
}
