/*
 * Writes raw video bytes to a dump file, acting as an Android Handler callback driven by message
 * codes. A message with what 1 opens a new file in the app's external cache directory, named
 * "videodump_" plus the current month, day and time, then "." and the codec name. A message with
 * what 2 writes its byte[] obj to that file and flushes. Open messages must come before write
 * messages for any data to land.
 */
package com.draletro.core.capture;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class VideoDumpHandler implements Handler.Callback {
    private Context context;
    private String codecName;
    /**
     * Stays null until a type 1 message opens a file, and goes back to null if opening fails.
     */
    private FileOutputStream fos = null;

    public VideoDumpHandler(Context context, String codecName) {
        this.context = context;
        this.codecName = codecName;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:// open file
                Date date = new Date();
                DateFormat df = new SimpleDateFormat("MMdd_HHmmss", Locale.getDefault());
                String filePath = context.getExternalCacheDir().getAbsolutePath() + File.separator + "videodump_" + df.format(date) + "." + codecName;
                CaptureLogger.debug("VideoDump", "dump video create file: " + filePath);
                try {
                    fos = new FileOutputStream(filePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    fos = null;
                }
                break;
            case 2://send data
                try {
                    // If opening the file failed, fos is null here and the data is dropped.
                    if (fos != null) {
                        fos.write((byte[]) msg.obj);
                        fos.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Returns true for every message, unknown codes included, so the Handler treats all of
        // them as handled.
        return true;
    }
}
