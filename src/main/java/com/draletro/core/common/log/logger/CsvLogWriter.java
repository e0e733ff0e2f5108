/*
 * Appends log records to CSV files from a background Looper. write posts each message to a
 * CsvFileHandler, which on its thread picks the current file, opens it for append, writes the text
 * and closes it. Names combine day stamp, device id, user id and a part counter. A part is reused
 * until it reaches maxFileSize, then the next number starts. The first handled message deletes
 * other days' files; more than 50 files empties the folder.
 */
package com.draletro.core.common.log.logger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.GlobalData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/**
 * to save logs to csv files.
 */
public class CsvLogWriter implements LogWriter {
    private final Handler handler;

    public CsvLogWriter(Handler fileHandler) {
        this.handler = LogFormatter.checkNotNull(fileHandler);
    }

    @Override
    public void log(int priority, String tag, String message) {

    }

    @Override
    public void write(int severity, int strLength, String message, Map<String, String> headers) {
        // Severity becomes the message's what and the text its obj. headers is not used, so
        // callers may pass null.
        handler.sendMessage(handler.obtainMessage(severity, message));
    }

    /**
     * to save logs to csv files.
     */
    static class CsvFileHandler extends Handler {
        public final String directory;
        public final int maxFileSize;
        public final String dayStamp;
        private boolean initialized = false;

        CsvFileHandler(Looper looper, String dir, int mxFileSize, String logDate) {
            super(LogFormatter.checkNotNull(looper));
            directory = LogFormatter.checkNotNull(dir);
            maxFileSize = mxFileSize;
            dayStamp = logDate;
        }

        private String currentUid() {
            // Falls back from appUserId to uuid to the literal "uuid". An exception while reading
            // settings keeps the value reached so far.
            String uid = "uuid";
            try {
                if (!TextUtils.isEmpty(DataCenter.getInstance().getSettings().appUserId)) {
                    uid = DataCenter.getInstance().getSettings().appUserId;
                } else if (!TextUtils.isEmpty(DataCenter.getInstance().getSettings().uuid)) {
                    uid = DataCenter.getInstance().getSettings().uuid;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return uid;
        }

        private void writeLine(FileWriter writer, String msg) throws IOException {
            LogFormatter.checkNotNull(writer);
            LogFormatter.checkNotNull(msg);
            writer.append(msg);
        }

        private void pruneOldFiles(String dir, String prefix) {
            File folder = new File(dir);
            File[] files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File toDelete = files[i];
                    // Keeps only names starting with the day stamp, so on a new day the earlier
                    // days' files are removed.
                    if (!toDelete.getName().startsWith(prefix)) {
                        toDelete.delete();
                    }
                }
            }
        }

        private File nextLogFile(String dir, String prefix) {
            LogFormatter.checkNotNull(dir);
            LogFormatter.checkNotNull(prefix);
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            int counterPart = 0;
            File last = null;
            File f = new File(folder, String.format("%s_%s_%s_%s.csv", prefix, GlobalData.getDeviceId(), currentUid(), counterPart));
            // Finds the first unused part number; last ends as the highest existing part. Example:
            // parts 0 and 1 exist, so f is part 2 and last is part 1.
            while (f.exists()) {
                last = f;
                counterPart++;
                f = new File(folder, String.format("%s_%s_%s_%s.csv", prefix, GlobalData.getDeviceId(), currentUid(), counterPart));
            }
            File[] files = folder.listFiles();
            // More than 50 entries deletes every file in the folder, today's included, and
            // restarts at part 0.
            if (files != null && files.length > 50) {
                for (int i = 0; i < files.length; i++) {
                    File toDelete = files[i];
                    toDelete.delete();
                }
                f = new File(folder, String.format("%s_%s_%s_%s.csv", prefix, GlobalData.getDeviceId(), currentUid(), 0));
                return f;
            }
            if (last != null) {
                // The latest part is reused while under maxFileSize, which is 2 MiB from
                // FileLogger. Once it reaches that size, the new part f is returned.
                if (last.length() >= maxFileSize) {
                    return f;
                } else {
                    return last;
                }
            }
            return f;
        }

        @Override
        public void handleMessage(Message msg) {
            // Pruning runs once per handler, on its first message.
            if (!initialized) {
                initialized = true;
                pruneOldFiles(directory, dayStamp);
            }
            String message = (String) msg.obj;
            File f = null;
            FileWriter fw = null;
            f = nextLogFile(directory, dayStamp);
            try {
                // Opened in append mode for each message, so records accumulate and no file stays
                // open between messages.
                fw = new FileWriter(f, true);
                writeLine(fw, message);
                fw.flush();
                fw.close();
            } catch (IOException e) {
                if (fw != null) {
                    try {
                        fw.flush();
                        fw.close();
                    } catch (IOException ee) {
                    }
                }
            }
        }
    }
}
