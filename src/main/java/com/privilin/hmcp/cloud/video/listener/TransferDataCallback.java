package com.privilin.hmcp.cloud.video.listener;

import com.privilin.hmcp.cloud.video.bean.DownloadTransferData;

public interface TransferDataCallback {
    void onData(DownloadTransferData data);
}
