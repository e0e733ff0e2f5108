/*
 * Runnable that reports a finished image upload with its file path and, unless the listener
 * returns true, dismisses the task's upload dialog.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;

public final class FileUploadSuccessTask implements Runnable {
    public final UploadImageTask task;
    public final String filePath;

    public FileUploadSuccessTask(UploadImageTask task, String filePath) {
        this.task = task;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        if (!APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.FILE_UPLOAD_SUCCESS, filePath)) task.dismissDialog();
    }
}
