/*
 * Runs on the main thread after a video is saved. The file path goes to the listener as
 * AFTER_FILE_SAVED_TO_ALBUM_SUCCESS, and the video save-success toast is shown only when the
 * listener does not handle it.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;
import com.draletro.ui.resource.ResourceHelper;
import com.draletro.ui.util.ToastUtils;

public final class VideoSaveSuccessDispatch implements Runnable {
  public final DownloadVideoTask task;
  public final String filePath;

  public VideoSaveSuccessDispatch(DownloadVideoTask task, String filePath) {
    this.task = task;
    this.filePath = filePath;
  }

  @Override
  public void run() {
    if (!APPListenerHelper.getInstance().
            dispatchFileTransferAction(ActionType.AFTER_FILE_SAVED_TO_ALBUM_SUCCESS, filePath)) {
      ToastUtils.show(DownloadVideoTask.getActivityForSaveSuccess(task), ResourceHelper.getString("lp_video_save_success"));
    }
  }
}
