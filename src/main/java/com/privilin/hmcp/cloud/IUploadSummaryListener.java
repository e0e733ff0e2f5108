package com.privilin.hmcp.cloud;

import com.privilin.hmcp.listeners.BatchCloudOperationListener;
import java.util.List;

/**
 * Gives the overall upload outcome: success and failure per file, or one error code.
 */
public interface IUploadSummaryListener {
    boolean onHangUp();

    void onUploadComplete(List<BatchCloudOperationListener.FileStatus> successFiles, List<BatchCloudOperationListener.FileStatus> failedFiles);

    void onUploadError(int errorCode, String message);
}
