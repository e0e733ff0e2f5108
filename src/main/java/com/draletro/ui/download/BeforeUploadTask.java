/*
 * Runnable that announces an image upload with its file path; when the listener returns false, the
 * task's own upload dialog is shown instead.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;

public final class BeforeUploadTask implements Runnable {
    public final UploadImageTask task;

    public final String filePath;

    public BeforeUploadTask(UploadImageTask task, String filePath) {
        this.task = task;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        if (!APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.BEFORE_UPLOAD, filePath))
            task.showDialog();
    }
}
