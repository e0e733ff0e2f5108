package com.draletro.play.api;

import java.io.BufferedInputStream;

public interface OnFileDataCallBack {
    void onDownloadResult(BufferedInputStream inputStream);

    void onSuccess(String path);

    void onFailed(String msg);
}
