/*
 * Runs on the main thread to offer the video URL to the listener as BEFORE_FILE_DOWNLOAD. A false
 * return starts the default download through DownloadVideoTask.startDownload.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;

public final class VideoPreDownloadDispatch implements Runnable {
  public final DownloadVideoTask task;
  public final String fileUrl;

  public VideoPreDownloadDispatch(DownloadVideoTask task, String fileUrl) {
    this.task = task;
    this.fileUrl = fileUrl;
  }

  @Override
  public void run() {
    if (!APPListenerHelper.getInstance().
            dispatchFileTransferAction(ActionType.BEFORE_FILE_DOWNLOAD, fileUrl)) {
      DownloadVideoTask.startDownload(task,fileUrl); //如果用户没有处理，则执行默认逻辑
    }
  }
}
