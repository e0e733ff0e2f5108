/*
 * Runnable posted to the main thread by VideoUploadTask before an upload: it reports
 * BEFORE_VIDEO_UPLOAD with the path and shows the task's upload dialog unless the listener returns
 * true.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;

public final class BeforeVideoUploadTask implements Runnable {
    public final VideoUploadTask task;

    public final String filePath;

    public BeforeVideoUploadTask(VideoUploadTask task, String filePath) {
        this.task = task;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        if (!APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.BEFORE_VIDEO_UPLOAD, filePath))
            task.showDialog();
    }
}
