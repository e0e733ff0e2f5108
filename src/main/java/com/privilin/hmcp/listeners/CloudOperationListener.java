package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.CloudOperation;

public interface CloudOperationListener {
    void onError(CloudOperation a0, String a1);

    void onFinish(CloudOperation a0);

    void onSuccess(CloudOperation a0, CloudFile a1);
}
