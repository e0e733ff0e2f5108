/*
 * Receives the result of the gallery stream save started by DownloadImageTask.saveStream and turns
 * each outcome into a posted save success or failure. A directory problem uses a fixed message,
 * and an exception uses its own message.
 */
package com.draletro.ui.download;

import com.draletro.ui.media.SaveCallback;

import java.io.File;

public final class StreamSaveCallback implements SaveCallback {
  public final DownloadImageTask task;

  public StreamSaveCallback(DownloadImageTask task) {
    this.task = task;
  }

  @Override
  public void onInvalidPath() {
    DownloadImageTask.postSaveFail(task,"Failed to create directory");
  }

  @Override
  public void onSuccess(File file) {
    DownloadImageTask.postSaveSuccess(task,file);
  }

  @Override
  public void onError(Exception exception) {
    DownloadImageTask.postSaveFail(task,exception.getMessage());
  }
}
