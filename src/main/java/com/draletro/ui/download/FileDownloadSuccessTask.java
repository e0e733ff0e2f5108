/*
 * Runnable that hands a downloaded stream to the app listener; if the listener returns false,
 * DownloadFileTask.saveStream writes it to the save path, and on a true return this class does
 * nothing more with the stream.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;

import java.io.InputStream;

public final class FileDownloadSuccessTask implements Runnable {
    public final DownloadFileTask handler;
    public final InputStream stream;
    public final String savePath;

    public FileDownloadSuccessTask(DownloadFileTask handler, InputStream stream, String savePath) {
        this.handler = handler;
        this.stream = stream;
        this.savePath = savePath;
    }

    @Override
    public void run() {
        if (!APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.FILE_DOWNLOAD_SUCCESS, stream))
            DownloadFileTask.saveStream(handler, stream, savePath);
    }
}
