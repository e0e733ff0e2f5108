package com.draletro.core.common.upload;

public interface IUploadListener {

    /**
     * total is a percentage; ProgressRequestBody passes 100 when the file size is 0.
     */
    void onProgress(String state, long totalSize, long finishSize, double total);

    void onUploadFailed(String msg);

    void onUploadSuc();
}
