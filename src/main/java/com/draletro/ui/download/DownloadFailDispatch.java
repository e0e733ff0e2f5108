/*
 * Runs on the main thread after an image download fails. It offers the message to the app listener
 * as FILE_DOWNLOAD_FAIL and shows a toast only when the listener leaves it unhandled.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;
import com.draletro.ui.resource.ResourceHelper;
import com.draletro.ui.util.ToastUtils;

public final class DownloadFailDispatch implements Runnable {
  public final DownloadImageTask task;
  public final String message;

  public DownloadFailDispatch(DownloadImageTask task, String message) {
    this.task = task;
    this.message = message;
  }

  @Override
  public void run() {

    if (!APPListenerHelper.getInstance().
            dispatchFileTransferAction(ActionType.FILE_DOWNLOAD_FAIL, message)) {
      // The toast uses the same lp_image_save_fail string as a save failure, so the user sees no
      // difference between the two.
      ToastUtils.show(DownloadImageTask.getActivityForDownloadFail(task), ResourceHelper.getString("lp_image_save_fail"));
    }
  }
}
