/*
 * Asks the system media scanner to index the file at a given path. Also tests file extensions
 * against the fixed picture and video types the code accepts.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

public class MediaUtil {
    public static void scanMedia(final Context context, String path) {
        if (context != null && !TextUtils.isEmpty(path)) {
            // Runs only for a non-null context and a non-empty path. On API 19 and later the file
            // is scanned through MediaScannerConnection, and once the scan completes a scan-file
            // broadcast is sent with the resulting URI. Older versions broadcast
            // ACTION_MEDIA_MOUNTED with a file URI instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(context, new String[]{path}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                mediaScanIntent.setData(uri);
                                context.sendBroadcast(mediaScanIntent);
                            }
                        });

            } else {
                File file = new File(path);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
            }
        }
    }
    public static boolean isSupportPicture(String extension) {
        // Matching is exact and case-sensitive, with no leading dot: "jpg" passes, while "JPG",
        // ".jpg" and null fail.
        return TextUtils.equals("jpg", extension) || TextUtils.equals("jpeg", extension) || TextUtils.equals("png", extension);
    }

    public static boolean isSupportVideo(String extension) {
        return TextUtils.equals("mp4", extension);
    }

}
