package org.zallenor.log;

public interface LogUploadCallBack {
    boolean upload(byte[] logData);
}
