/*
 * Runnable that fetches a URL through FileUploader.request and forwards either the open body
 * stream or a failure text to DownloadFileTask.
 */
package com.draletro.ui.download;

import android.text.TextUtils;

import com.draletro.ui.network.FileUploader;

import java.io.InputStream;

import okhttp3.Response;

public final class UrlDownloadTask implements Runnable {
    public final DownloadFileTask handler;
    public final String url, savePath;

    public UrlDownloadTask(DownloadFileTask handler, String url, String savePath) {
        this.handler = handler;
        this.url = url;
        this.savePath = savePath;
    }

    @Override
    public void run() {
        // A null or empty URL fails before any request is made.
        if (TextUtils.isEmpty(url)) {
            DownloadFileTask.postDownloadFail(handler, "fileUrl is empty");
            return;
        }
        Response response = FileUploader.request(url);
        if (response != null && response.isSuccessful() && response.body() != null) {
            // The response stays open here because its byte stream is passed on and read later by
            // the download-success path.
            InputStream is = response.body().byteStream();
            DownloadFileTask.postDownloadSuccess(handler, is, savePath);
        }else {
            // A non-null failed response is closed to release it; a null response is reported the
            // same way as a failed one.
            if (response != null) {
                response.close();
            }
            DownloadFileTask.postDownloadFail(handler, "request error");
        }
    }
}
