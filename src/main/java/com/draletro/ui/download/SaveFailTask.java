/*
 * Main-thread Runnable that reports a file save failure to the listener as
 * AFTER_FILE_SAVED_TO_ALBUM_FAIL. Unlike SaveFailDispatch, it ignores the return value and shows
 * no toast.
 */
package com.draletro.ui.download;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;

public final class SaveFailTask implements Runnable {

    private final String message;

    public SaveFailTask(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.AFTER_FILE_SAVED_TO_ALBUM_FAIL
                , message);
    }

}
