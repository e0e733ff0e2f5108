package com.draletro.core.common.upload.progress;

public interface ProgressListener {

    /**
     * The bytes written so far, measured against getContentLength.
     */
    long getBytesWritten();

    long getContentLength();
}
