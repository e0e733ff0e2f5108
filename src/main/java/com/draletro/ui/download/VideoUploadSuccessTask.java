/*
 * Runnable posted by VideoUploadTask.postSuccess that reports the uploaded file name, the encoded
 * name plus its suffix, and dismisses the upload dialog unless the listener returns true.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;

public final class VideoUploadSuccessTask implements Runnable {
    public final VideoUploadTask task;
    public final String fileName;

    public VideoUploadSuccessTask(VideoUploadTask task, String fileName) {
        this.task = task;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        if (!APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.VIDEO_UPLOAD_SUCCESS, fileName))
            task.dismissDialog();
    }
}
