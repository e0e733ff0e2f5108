package org.webrtc.log;

public interface LogUploadCallBack {
    /**
     * Receives the collected log as bytes and returns the upload outcome.
     */
    boolean upload(byte[] logData);
}
