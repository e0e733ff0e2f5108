/*
 * Runs on the main thread after a video save fails. It offers a fixed directory-failure message to
 * the listener as AFTER_FILE_SAVED_TO_ALBUM_FAIL and shows the video save-failed toast when the
 * listener leaves it unhandled.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;
import com.draletro.ui.resource.ResourceHelper;
import com.draletro.ui.util.ToastUtils;

public final class VideoSaveFailDispatch implements Runnable {
  public final DownloadVideoTask task;
  public final String message;

  public VideoSaveFailDispatch(DownloadVideoTask task) {
    this.task = task;
    // The constructor takes no message, so this text is the one every instance reports.
    message = "Failed to create directory";
  }

  @Override
  public void run() {
    if (!APPListenerHelper.getInstance().
            dispatchFileTransferAction(ActionType.AFTER_FILE_SAVED_TO_ALBUM_FAIL, message)) {
      ToastUtils.show(DownloadVideoTask.getActivityForSaveFail(task), ResourceHelper.getString("lp_video_save_fail"));
    }
  }
}
