package com.privilin.hmcp.beans;

/**
 * Answer to a cloud IME query: result 1 when it was answered, imeType 0 for the cloud IME and 1
 * for the local one.
 */
public class GetCloudImeCallbackResult {
    /**
     * Both fields default to 0, so an imeType left unparsed reads as the cloud IME.
     */
    public int result;
    public int imeType;
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
