/*
 * Gathers per-file upload outcomes into success and failure lists of FileStatus entries and gives
 * them to an IUploadSummaryListener when the batch completes. A batch-wide error is passed on
 * without the lists. setUploadSummaryListener clears both lists, so it must be called before a new
 * batch's file callbacks. Completions and errors also record CountlyUtil events.
 */
package com.privilin.hmcp.cloud;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.BatchCloudOperationListener;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadSummaryAdapter {
    private static final String TAG = "TransferSummaryAdapter";
    private IUploadSummaryListener mSummaryListener;
    private List<BatchCloudOperationListener.FileStatus> mSuccessFiles;
    private List<BatchCloudOperationListener.FileStatus> mFailedFiles;


    public UploadSummaryAdapter() {
        mSuccessFiles = new ArrayList<>();
        mFailedFiles = new ArrayList<>();
    }


    /**
     * Resets results for a new batch; a callback arriving after this counts toward the next
     * summary.
     */
    public void setUploadSummaryListener(IUploadSummaryListener listener) {
        mFailedFiles.clear();
        mSuccessFiles.clear();
        this.mSummaryListener = listener;
    }

    public void onComplete() {
        LogUtils.d(TAG, "Transfer completed successfully");
        CountlyUtil.recordEvent("12606", "batchUploadComplete");
        if (mSummaryListener != null) {
            // The live lists are passed, so file callbacks that arrive later still add to what the
            // listener received.
            mSummaryListener.onUploadComplete(mSuccessFiles, mFailedFiles);
        }
    }

    /**
     * The results gathered so far are not sent with a batch-wide error.
     */
    public void onError(int errorCode, String message) {
        LogUtils.e(TAG, "Transfer error: " + errorCode + " - " + message);
        CountlyUtil.recordEvent("12605", "batchUploadError:" + errorCode + ":" + message);
        if (mSummaryListener != null) {
            mSummaryListener.onUploadError(errorCode, message);
        }
    }


    public void onFileSuccess(InternalCloudFile file) {
        LogUtils.d(TAG, "File success: " + file.getName());
        // A successful file is stored with code 0 and an empty message.
        BatchCloudOperationListener.FileStatus status = new BatchCloudOperationListener.FileStatus(
                file.makeCloudFile(),
                0,
                ""
        );
        if (mSuccessFiles != null) {
            mSuccessFiles.add(status);
        }
    }

    public void onFileError(InternalCloudFile file, BatchUploadTask.BatchUploadTaskStatus status, int errorCode, String message) {
        LogUtils.e(TAG, "File error: " + file + " - " + errorCode + " - " + message);
        CountlyUtil.recordEvent("12605", "batchUploadSingleFileError:" + errorCode + ":" + message);
        // The caller's code and message are stored unchanged and also go into the event text.
        BatchCloudOperationListener.FileStatus fileStatus = new BatchCloudOperationListener.FileStatus(file.makeCloudFile(), errorCode, message);
        if (mFailedFiles != null) {
            mFailedFiles.add(fileStatus);
        }
    }

    public void onProgress(int progress) {
    }
}
