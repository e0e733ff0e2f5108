package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;

import java.util.List;

/**
 * What the download jobs, observers and timers report back to their task.
 */
public interface InnerDownloadCallback {
    void onDownload(InnerCloudFile innerCloudFile);

    /**
     * onDownloadFail comes in two overloads, with and without the file it concerns, and both must
     * be implemented.
     */
    void onDownloadFail(int errorCode, String message);

    void onDownloadFail(InnerCloudFile innerCloudFile, int errorCode, String message);

    void onDownloadFinish();

    void onDownloaded(InnerCloudFile innerCloudFile);

    void onMovedFail(InnerCloudFile innerCloudFile, int errorCode, String message);

    void onMovedSuccess(InnerCloudFile innerCloudFile);

    void onProgress(InnerCloudFile innerCloudFile, long totalSize, long downloadedSize);

    /**
     * onProgressCheck is the only callback that returns a value, a long, to the caller.
     */
    long onProgressCheck();

    void onProgressFreeze();

    void onQueryFail(int queryFailReason, String queryFailReasonMessage);

    void onQuerySuccess(List<CloudFile> cloudFiles);

    void onQueryTimeOut();

    void onRetry(InnerCloudFile innerCloudFile, long delay);

    void onRunning(List<CloudFile> cloudFiles);

    void onStartKeepAlive(boolean result);

    void onStopKeepAlive(boolean result);
}
