/*
 * Runs on the main thread after a video has been written. Its path goes to the listener as
 * FILE_DOWNLOAD_SUCCESS, and DownloadVideoTask.saveVideo takes over only when the listener leaves
 * it unhandled.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;

public final class VideoDownloadSuccessDispatch implements Runnable {
  public final DownloadVideoTask task;
  public final String filePath;

  public VideoDownloadSuccessDispatch(DownloadVideoTask task, String filePath) {
    this.task = task;
    this.filePath = filePath;
  }

  @Override
  public void run() {
    if (!APPListenerHelper.getInstance().
            dispatchFileTransferAction(ActionType.FILE_DOWNLOAD_SUCCESS, filePath)) {
      DownloadVideoTask.saveVideo(task,filePath);
    }
  }
}
