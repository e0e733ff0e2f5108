/*
 * Adapts the media SaveCallback interface to DownloadImageTask for the bitmap save path: a
 * directory failure or an exception goes to postSaveFail, and a saved file goes to
 * postSaveSuccess.
 */
package com.draletro.ui.download;

import com.draletro.ui.media.SaveCallback;

import java.io.File;

public final class BitmapSaveCallback implements SaveCallback {
  public final DownloadImageTask task;

  public BitmapSaveCallback(DownloadImageTask task) {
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
