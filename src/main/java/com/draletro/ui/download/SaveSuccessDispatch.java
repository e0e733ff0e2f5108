/*
 * Runs on the main thread after an image is saved. The file's absolute path is offered to the
 * listener as AFTER_FILE_SAVED_TO_ALBUM_SUCCESS, and a success toast is shown only when the
 * listener does not handle it.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;
import com.draletro.ui.resource.ResourceHelper;
import com.draletro.ui.util.ToastUtils;

import java.io.File;

public final class SaveSuccessDispatch implements Runnable {
  public final DownloadImageTask task;
  public final File file;

  public SaveSuccessDispatch(DownloadImageTask task, File file) {
    this.task = task;
    this.file = file;
  }

  @Override
  public void run() {

    if (!APPListenerHelper.getInstance().
            dispatchFileTransferAction(ActionType.AFTER_FILE_SAVED_TO_ALBUM_SUCCESS
                    , file.getAbsolutePath())) {
      ToastUtils.show(DownloadImageTask.getActivityForSaveSuccess(task), ResourceHelper.getString("lp_image_save_success"));
    }
  }
}
