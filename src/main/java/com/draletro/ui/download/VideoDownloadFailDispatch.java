/*
 * Main-thread Runnable that reports a video download failure to the listener as
 * FILE_DOWNLOAD_FAIL; it ignores the return value and shows no toast.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;

public final class VideoDownloadFailDispatch implements Runnable {
  public final String message;

  public VideoDownloadFailDispatch(String message) {
    this.message = message;
  }

  @Override
  public void run() {
    APPListenerHelper.getInstance().
            dispatchFileTransferAction(ActionType.FILE_DOWNLOAD_FAIL, message);
  }
}
