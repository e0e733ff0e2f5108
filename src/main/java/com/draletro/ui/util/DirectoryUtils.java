package com.draletro.ui.util;

import android.app.Activity;
import android.media.MediaScannerConnection;

import java.io.File;

public class DirectoryUtils {

    /**
     * Makes a saved file visible in the album; false when the file is not there.
     */
    public static boolean saveToAlbum(Activity activity, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        // The scan runs asynchronously with no callback. true means the scan was requested, not
        // finished.
        MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
        return true;
    }
}
