/*
 * Runs on the main thread after an image save fails. The message goes to the listener as
 * AFTER_FILE_SAVED_TO_ALBUM_FAIL, and the save-failed toast appears only when the listener leaves
 * it unhandled.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;
import com.draletro.ui.resource.ResourceHelper;
import com.draletro.ui.util.ToastUtils;

public final class SaveFailDispatch implements Runnable {
  public final DownloadImageTask task;
  public final String message;

  public SaveFailDispatch(DownloadImageTask task, String message) {
    this.task = task;
    this.message = message;
  }

  @Override
  public void run() {
    if (!APPListenerHelper.getInstance().
            dispatchFileTransferAction(ActionType.AFTER_FILE_SAVED_TO_ALBUM_FAIL
                    , message)) {
      ToastUtils.show(DownloadImageTask.getActivityForSaveFail(task), ResourceHelper.getString("lp_image_save_fail"));
    }
  }
}
