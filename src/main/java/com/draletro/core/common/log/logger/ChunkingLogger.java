/*
 * Sends log text to a LogWriter in pieces. log builds a combined tag, cuts the message's bytes
 * into blocks of at most 4000, splits each block into lines and hands every line to the writer's
 * log method. write gives the structured record to the writer first and then echoes its message
 * through log. Built without a writer, the builder starts a background HandlerThread with a
 * RemoteLogWriter.ReportHandler, kept in static fields that release stops and clears.
 */
package com.draletro.core.common.log.logger;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * a log message that is longer than 4000 bytes gets split and
 * gets logged in smaller chunks.
 */
public class ChunkingLogger implements LogPrinter {
    private Date startDate;
    private DateFormat dateFormat;
    private int level;
    private int extraFlags;
    private String prefix;
    private final String logName;
    private final LogWriter logWriter;
    /**
     * Static, so a ChunkingLogger built after another replaces these references, and release on
     * any instance acts on the last stored thread and handler.
     */
    private static Handler handler = null;
    private static HandlerThread handlerThread = null;

    private ChunkingLogger(ChunkingLoggerBuilder builder) {
        startDate = builder.startDate;
        dateFormat = builder.dateFormat;
        level = builder.level;
        extraFlags = builder.extraFlags;
        logWriter = builder.logWriter;
        // logName takes the builder's prefix, which defaults to an empty string. prefix takes the
        // builder's logName. resolveTag reads logName.
        logName = builder.prefix;
        prefix = builder.logName;
        handlerThread = builder.handlerThread;
        handler = builder.handler;
    }

    public static ChunkingLoggerBuilder builder() {
        return new ChunkingLoggerBuilder();
    }

    public static class ChunkingLoggerBuilder {
        int level;
        int extraFlags;
        String prefix;
        String logName;
        HandlerThread handlerThread;
        Handler handler;

        Date startDate;
        DateFormat dateFormat;
        LogWriter logWriter;

        private ChunkingLoggerBuilder() {
            this.level = 2;
            this.extraFlags = 0;
            this.prefix = "";
        }

        public ChunkingLoggerBuilder setLevel(int level) {
            this.level = level;
            return this;
        }


        public ChunkingLogger build() {
            // Fills each unset collaborator. With no writer it attaches a ReportHandler to the
            // looper of a new background-priority thread, so reports leave the caller's thread.
            // The builder's logName becomes the handler's uid.
            if (null == startDate) {
                startDate = new Date();
            }
            if (null == dateFormat) {
                dateFormat = new SimpleDateFormat("yyyy.MM.dd--HH-mm-ss.SSS", Locale.CHINA);
            }
            if (null == logWriter) {
                handlerThread = new HandlerThread("VIULoggerThread", Process.THREAD_PRIORITY_BACKGROUND);
                handlerThread.start();
                handler = new RemoteLogWriter.ReportHandler(handlerThread.getLooper(), logName, 1024 * 1024);
                logWriter = new RemoteLogWriter(handler);
            }
            return new ChunkingLogger(this);
        }

        public ChunkingLoggerBuilder setExtraFlags(int extraFlags) {
            this.extraFlags = extraFlags;
            return this;
        }
    }

    private String formatMessage(int priority, String tag, int strLength, String message) {
        return message;
    }

    private String resolveTag(String tag) {
        String formattedTag = null;
        // Traced: logName "" with tag "" gives "". "" with "Net" gives "Net". "App" with "" gives
        // "App". "App" with "App" gives "App". "App" with "Net" gives "App-Net".
        if (LogFormatter.isEmpty(logName) && LogFormatter.isEmpty(tag) || LogFormatter.equals(logName, tag)) {
            formattedTag = logName;
        } else if (LogFormatter.isEmpty(logName)) {
            formattedTag = tag;
        } else if (LogFormatter.isEmpty(tag)) {
            formattedTag = logName;
        } else {
            formattedTag = logName + "-" + tag;
        }
        return formattedTag;
    }

    private void deliver(int priority, String tag, String element) {
        logWriter.log(priority, tag, element);
    }

    private void logLines(int priority, String tag, String msgText) {
        String lineSeparator = System.getProperty("line.separator");
        // split takes a regular expression, which matches "\n" or "\r\n" literally. Trailing empty
        // lines are dropped by String.split.
        String[] lines = msgText.split(lineSeparator);
        for (String element : lines) {
            deliver(priority, tag, " " + element);
        }
    }

    @Override
    public void log(int priority, String tag, String message) {
        String formattedTag = resolveTag(tag);
        String msgText = formatMessage(priority, formattedTag, this.level, message);
        // Size is counted in bytes of the default charset, not chars. 2000 three-byte characters
        // count as 6000, so the message is chunked.
        byte[] msgBytes = msgText.getBytes();
        int msgLength = msgBytes.length;
        if (msgLength <= 4000) {
            logLines(priority, formattedTag, msgText);
            return;
        }

        // Example: a 9000-byte message yields blocks at offsets 0, 4000 and 8000 with lengths
        // 4000, 4000 and 1000; end is a length, not an end index.
        for (int newline = 0; newline < msgLength; newline += 4000) {
            int end = Math.min(msgLength - newline, 4000);
            logLines(priority, formattedTag, new String(msgBytes, newline, end));
        }
    }

    @Override
    public void write(int severity, int strLength, String message, Map<String, String> headers) {
        // headers must be non-null, since Tag is read from it after the writer has handled the
        // record.
        logWriter.write(severity, strLength, message, headers);
        String tag = headers.get("Tag");
        log(severity, tag, message);

    }

    @Override
    public void release() {
        // quitSafely, available from API 18, still handles messages already due; quit on older
        // versions drops everything pending.
        if (null != handler) {
            handler.removeCallbacks(null);
            handler = null;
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
}
