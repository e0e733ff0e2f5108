/*
 * Runnable that reports a failed download with its URL to the app listener; nothing else happens
 * whatever it returns.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;

public final class FileDownloadFailTask implements Runnable {
    public final String url;

    public FileDownloadFailTask(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.FILE_DOWNLOAD_FAIL, url);
    }
}
