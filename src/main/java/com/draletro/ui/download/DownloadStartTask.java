/*
 * Runnable that offers a download to the app listener with its URL; only when the dispatch returns
 * false does it start the built-in fetch, passing the same handler, URL and save path to
 * DownloadFileTask.fetchFile.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;

public final class DownloadStartTask implements Runnable {
    public final DownloadFileTask handler;
    public final String fileUrl, savePath;

    public DownloadStartTask(DownloadFileTask handler, String fileUrl, String savePath) {
        this.handler = handler;
        this.fileUrl = fileUrl;
        this.savePath = savePath;
    }

    @Override
    public void run() {
        if (!APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.BEFORE_FILE_DOWNLOAD, fileUrl))
            DownloadFileTask.fetchFile(handler, fileUrl, savePath);
    }
}
