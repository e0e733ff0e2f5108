package com.privilin.hmcp.business;

import java.util.HashMap;

public interface DownloadResponseListener {

    void onSuccess();

    void onRetry(long retryInterval);

    void onError(int errorCode, String message, String detailInfo);

    void onProgress(long totalSize, long progressSize);

    void onHeaders(HashMap<String, String> headers);

    void onFinish();
}
