/*
 * Runs on the main thread to offer the image URL to the app listener as BEFORE_FILE_DOWNLOAD. When
 * the listener returns false, DownloadImageTask.fetchFile queues the default fetch on the network
 * executor.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;

public final class ImageDownloadStarter implements Runnable {
  public final DownloadImageTask task;
  public final String fileUrl;
  public final String fileName;

  public ImageDownloadStarter(DownloadImageTask task, String fileUrl, String fileName) {
    this.task = task;
    this.fileUrl = fileUrl;
    this.fileName = fileName;
  }

  @Override
  public void run() {
    if (!APPListenerHelper.getInstance().
            dispatchFileTransferAction(ActionType.BEFORE_FILE_DOWNLOAD, fileUrl)) {
      DownloadImageTask.fetchFile(task, fileUrl, fileName); //如果用户没有处理，则执行默认逻辑
    }
  }
}
