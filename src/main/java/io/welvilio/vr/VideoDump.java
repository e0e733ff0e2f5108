package io.welvilio.vr;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.welvilio.VRtcContext;

/**
 * Writes the encoded stream a decoder receives to a file under the app's external files dir
 * (the files dir when there is none), named after the codec and the start time.
 */
public class VideoDump {
    private static final String TAG = "VideoDump";

    private final Context context;
    private final String name;
    private FileOutputStream output;

    public VideoDump(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void start() {
        // Without a context no file is opened, and write and close then do nothing.
        if (context == null) {
            return;
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The start time in milliseconds keeps two dumps of the same codec from sharing a file.
        File file = new File(dir, "dump_" + name + "_" + System.currentTimeMillis() + ".bin");
        try {
            output = new FileOutputStream(file);
            VRtcContext.logWrite(TAG, 9, "dump start: " + file.getAbsolutePath());
        } catch (IOException e) {
            VRtcContext.logWrite(TAG, 6, "dump start failed: " + e);
        }
    }

    public void write(byte[] data) {
        if (output == null) {
            return;
        }
        try {
            // A failed write is only logged; later writes are still tried.
            output.write(data);
        } catch (IOException e) {
            VRtcContext.logWrite(TAG, 6, "dump write failed: " + e);
        }
    }

    public void close() {
        if (output == null) {
            return;
        }
        try {
            output.close();
        } catch (IOException e) {
            VRtcContext.logWrite(TAG, 6, "dump close failed: " + e);
        }
        // Cleared even when close failed, so later writes and closes do nothing.
        output = null;
    }
}
