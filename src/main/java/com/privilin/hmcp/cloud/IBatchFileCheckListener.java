package com.privilin.hmcp.cloud;

import java.util.List;

/**
 * Receives a batch check's result: the files that passed and the files that failed.
 */
public interface IBatchFileCheckListener extends IBaseCheckListener {
    void onCheckComplete(List<InternalCloudFile> successFiles, List<InternalCloudFile> failedFiles);
}
