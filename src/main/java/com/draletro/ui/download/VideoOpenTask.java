/*
 * Runnable that reports BEFORE_VIDEO_OPEN to the app listener and opens the video picker through
 * VideoUploadTask.startPicker only when the dispatch returns false; a true return ends with a log
 * line. VideoUploadTask posts it to the main thread.
 */
package com.draletro.ui.download;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;

public final class VideoOpenTask implements Runnable {
    public final VideoUploadTask task;

    public VideoOpenTask(VideoUploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.BEFORE_VIDEO_OPEN, null))
            VIULogger.water(Log.DEBUG, "UploadVideoTask", "UploadVideoTask SDK No Consumption UPLOAD_IMAGE_GET_FILE");
        else {
            VIULogger.water(Log.DEBUG, "UploadVideoTask", "UploadVideoTask SDK Consumption UPLOAD_IMAGE_GET_FILE");
            VideoUploadTask.startPicker(task);
        }
    }
}
