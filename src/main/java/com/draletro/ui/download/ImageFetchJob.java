/*
 * Performs the image HTTP request on the network executor and reports the outcome to
 * DownloadImageTask, which moves it to the main thread.
 */
package com.draletro.ui.download;

import android.text.TextUtils;

import com.draletro.ui.network.FileUploader;

import java.io.InputStream;

import okhttp3.Response;

public final class ImageFetchJob implements Runnable {
  public final DownloadImageTask task;
  public final String fileUrl;
  public final String fileName;

  public ImageFetchJob(DownloadImageTask task, String fileUrl, String fileName) {
    this.task = task;
    this.fileUrl = fileUrl;
    this.fileName = fileName;
  }

  @Override
  public void run() {
    if (TextUtils.isEmpty(fileUrl)) {
      DownloadImageTask.postDownloadFail(task,"fileUrl is empty");
      return;
    }
    Response response = FileUploader.request(fileUrl);
    // A null response, a non-2xx status and a missing body all count as one "request error". A
    // non-null response is closed first so its connection is released.
    if (response == null || !response.isSuccessful() || response.body() == null) {
      if (response != null) {
        response.close();
      }
      DownloadImageTask.postDownloadFail(task,"request error");
      return;
    }
    InputStream inputStream = response.body().byteStream();
    DownloadImageTask.postDownloadSuccess(task,inputStream, fileName);
  }
}
