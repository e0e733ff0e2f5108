/*
 * Formats records as CSV lines and hands them to a LogWriter. By default that is a CsvLogWriter
 * whose handler runs on its own background thread. write joins the Time and Tag headers, the level
 * name and the message into one line; log is ignored. Construction queues a START marker. release
 * queues an END marker before stopping the handler thread, so release must be the last call.
 */
package com.draletro.core.common.log.logger;

import android.os.Build;
import android.os.HandlerThread;
import android.os.Process;

import com.draletro.core.common.CommonConfig;
import com.draletro.core.datacenter.GlobalData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * write log to file
 */
public class FileLogger implements LogPrinter {
    private static final String lineSeparator = System.getProperty("line.separator");
    /**
     * Static: building another FileLogger replaces these, and release on any instance stops the
     * last stored thread.
     */
    private static HandlerThread handlerThread = null;
    private static CsvLogWriter.CsvFileHandler fileHandler = null;
    private final Date startDate;
    private final SimpleDateFormat dateFormat;
    // logWriter writes log
    private final LogWriter logWriter;
    private final String logName;

    private FileLogger(FileLoggerBuilder builder) {
        LogFormatter.checkNotNull(builder);
        startDate = builder.startDate;
        dateFormat = builder.dateFormat;
        logWriter = builder.logWriter;
        logName = builder.logName;
        handlerThread = builder.handlerThread;
        fileHandler = builder.fileHandler;
        if (logWriter != null) {
            // Headers are null here; CsvLogWriter.write does not read them.
            logWriter.write(3, 0, "\n" +
                    "-----------------START-----------------\n", null);
        }
    }

    public static FileLoggerBuilder builder() {
        return new FileLoggerBuilder();
    }

    @Override
    public void log(int priority, String tag, String message) {
    }

    @Override
    public void release() {
        // END is sent without delay, so it is already due when the thread quits and quitSafely
        // still writes it.
        if (null != logWriter) {
            logWriter.write(3, 0, "-----------------END-----------------", null);
        }
        if (null != fileHandler) {
            fileHandler.removeCallbacks(null);
            fileHandler = null;
        }
        if (handlerThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
            handlerThread = null;
        }
    }

    @Override
    public void write(int priority, int strLength, String message, Map<String, String> headers) {
        if (logWriter == null) {
            return;
        }
        // headers must be non-null and should carry Time and Tag; a missing one is appended as
        // "null".
        String time = headers.get("Time");
        String tag = headers.get("Tag");
        StringBuilder sb = new StringBuilder();
        sb
                .append(time)
                .append(",")
                .append(LogFormatter.logLevel(priority))
                .append(",")
                .append(tag)
                .append(",");
        // Separators become " <br> " so each record stays on one CSV line. Example: "a\nb" becomes
        // "a <br> b". replaceAll treats the separator as a regex, which matches \n and \r\n
        // literally.
        if (message.contains(lineSeparator)) {
            message = message.replaceAll(lineSeparator, " <br> ");
        }
        sb.append(message);
        sb.append(lineSeparator);
        logWriter.write(priority, strLength, sb.toString(), headers);
    }

    public static final class FileLoggerBuilder {
        String logName;
        HandlerThread handlerThread;
        CsvLogWriter.CsvFileHandler fileHandler;
        Date startDate;
        SimpleDateFormat dateFormat;
        LogWriter logWriter;

        private FileLoggerBuilder() {
            this.logName = "";
        }


        public FileLogger build() {
            if (null == startDate) {
                startDate = new Date();
            }
            if (null == dateFormat) {
                dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.CHINA);
            }
            if (null == logWriter) {
                File dir;
                // showSdcardLog selects the app-specific external files dir; otherwise an internal
                // "logger" folder is used.
                if (CommonConfig.showSdcardLog) {
                    dir = GlobalData.getAppContext().getExternalFilesDir("logger");
                } else {
                    dir = new File(GlobalData.getAppContext().getFilesDir(), "logger");
                }
                // fall back to internal storage when external files dir is unavailable
                if (dir == null) {
                    dir = new File(GlobalData.getAppContext().getFilesDir(), "logger");
                }
                String filePath = dir.getAbsolutePath();
                // The date is fixed at build time and serves as file-name prefix and pruning key.
                // A logger running past midnight keeps writing under its start day.
                String logDate = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date());
                handlerThread = new HandlerThread("VIUFileLoggerThread", Process.THREAD_PRIORITY_BACKGROUND);
                handlerThread.start();
                // Parts roll over at 2 MiB, which is 2,097,152 bytes.
                fileHandler = new CsvLogWriter.CsvFileHandler(handlerThread.getLooper(), filePath, 1024 * 1024 * 2, logDate);
                logWriter = new CsvLogWriter(fileHandler);
            }
            return new FileLogger(this);
        }
    }
}
