/*
 * Runnable that carries out a single scheduled retry of a file download. When it runs and has not
 * been cancelled, it gives its file to the retry callback. cancel() sets a flag and drops the
 * callback, so a pending run does nothing.
 */
package com.privilin.hmcp.cloud.video.job;

import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.utils.LogUtils;

public class DownloadRetryJob implements Runnable {

    private final static String TAG = DownloadRetryJob.class.getSimpleName();

    private InnerCloudFile mInnerCloudFile;
    private boolean cancel;
    private DownloadRetryCallback mCallback;

    public DownloadRetryJob(InnerCloudFile innerCloudFile, DownloadRetryCallback callback) {
        mInnerCloudFile = innerCloudFile;
        mCallback = callback;
    }

    @Override
    public void run() {
        if (cancel) {
            return;
        }

        // The local copy keeps a cancel() that runs at the same moment from leaving a null
        // callback in use.
        DownloadRetryCallback callback = mCallback;
        if (callback != null) {
            callback.onDownloadRetry(mInnerCloudFile);
        }

        LogUtils.d(TAG, "download-file: download retry job is execute");
    }

    public void cancel() {
        cancel = true;
        mCallback = null;
        LogUtils.d(TAG, "download-file: download retry job cancel");
    }

    public InnerCloudFile getFile() {
        return mInnerCloudFile;
    }

    public interface DownloadRetryCallback {
        void onDownloadRetry(InnerCloudFile file);
    }
}
