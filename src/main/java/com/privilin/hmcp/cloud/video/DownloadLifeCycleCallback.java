package com.privilin.hmcp.cloud.video;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.DownloadMode;

/**
 * How a download task reports to the app: the task's start, end and failure, and each file's
 * request, progress, completion and failure.
 */
public interface DownloadLifeCycleCallback {
    void onStart(DownloadMode mode);

    void onDownloading();

    void onDownload(CloudFile file);

    /**
     * Reports progress for one file, with its total size and the amount downloaded so far.
     */
    void onProgress(CloudFile file, long totalSize, long downloadedSize);

    void onDownloaded(CloudFile file);

    void onDownloadFail(CloudFile file, int errorCode, String message);

    /**
     * onFinish and onFail report on the whole task. onDownloadFail reports a single file, and the
     * task may go on.
     */
    void onFinish(DownloadMode mode);

    void onFail(DownloadMode mode, int errorCode, String message);
}
