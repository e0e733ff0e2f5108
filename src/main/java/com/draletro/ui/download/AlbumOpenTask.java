/*
 * Runnable that reports BEFORE_ALBUM_OPEN to the app listener and, only when the dispatch returns
 * false, opens the image picker for the given UploadImageTask; a true return only writes a log
 * line.
 */
package com.draletro.ui.download;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;

public final class AlbumOpenTask implements Runnable {
    public final UploadImageTask task;

    public AlbumOpenTask(UploadImageTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.BEFORE_ALBUM_OPEN, null))
            VIULogger.water(Log.DEBUG, "UploadImageTask", "UploadImageTask SDK No Consumption UPLOAD_IMAGE_GET_FILE");
        else {
            VIULogger.water(Log.DEBUG, "UploadImageTask", "UploadImageTask SDK Consumption UPLOAD_IMAGE_GET_FILE");
            UploadImageTask.openImagePicker(task);
        }
    }
}
