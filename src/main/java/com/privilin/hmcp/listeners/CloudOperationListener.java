package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.CloudOperation;

/**
 * Results per CloudOperation: onSuccess per file, onError with details, and onFinish.
 */
public interface CloudOperationListener {
    void onError(CloudOperation operation, String detailInfo);

    void onFinish(CloudOperation operation);

    void onSuccess(CloudOperation operation, CloudFile file);
}
