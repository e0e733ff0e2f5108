package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import java.util.List;

/**
 * Result of a cancel: a failure per file, or the list of cancelled files.
 */
public interface CancelCallback {
    void onCancelFail(CloudFile file, int errorCode, String fileInfo);

    void onCanceled(List<CloudFile> fileList);
}
