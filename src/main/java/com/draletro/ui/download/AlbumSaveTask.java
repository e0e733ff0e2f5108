/*
 * Runnable that reports a file saved to the album to the app listener with its absolute path,
 * ignoring the dispatch result.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;

import java.io.File;

public final class AlbumSaveTask implements Runnable {
    public final File file;

    public AlbumSaveTask(File file) {
        this.file = file;
    }

    @Override
    public void run() {
        APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.AFTER_FILE_SAVED_TO_ALBUM_SUCCESS, file.getAbsolutePath());
    }
}
