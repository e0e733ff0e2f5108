/*
 * Runs on the main thread after an image download succeeds. The response stream goes to the
 * listener as FILE_DOWNLOAD_SUCCESS, and DownloadImageTask saves it only when the listener leaves
 * it unhandled.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;

import java.io.InputStream;

public final class DownloadSuccessDispatch implements Runnable {
  public final DownloadImageTask task;
  public final InputStream stream;
  public final boolean saveToAlbum;
  public final String fileName;
  public DownloadSuccessDispatch(DownloadImageTask task, InputStream stream, String fileName) {
    this.task = task;
    this.stream = stream;
    // Set to true here, so run saves through saveStream.
    this.saveToAlbum = true;
    this.fileName = fileName;
  }

  @Override
  public void run() {
    if (!APPListenerHelper.getInstance().
            dispatchFileTransferAction(ActionType.FILE_DOWNLOAD_SUCCESS, stream)) {
      if (saveToAlbum) {
        DownloadImageTask.saveStream(task,stream, fileName);
      } else {
        DownloadImageTask.saveBitmap(task,stream,fileName);
      }
    }
  }
}
