package com.galmenia.MVPX.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把 logcat 输出和手动写入的日志追加到应用 files 目录下的一个文件（每天一个）
 */
class LogcatFileWriter {

    private final String dirName;
    private File logDir;
    private Thread catchThread;

    LogcatFileWriter(String dirName) {
        this.dirName = dirName;
    }

    synchronized void init(Context context) {
        logDir = new File(context.getFilesDir(), dirName);
        logDir.mkdirs();
    }

    synchronized File getLogFile() {
        if (logDir == null) return null;
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // day is read for every line, so output moves to a new file at local midnight.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        return new File(logDir, day + ".log");
    }

    /**
     * 后台线程读取本进程的 logcat 并写入文件
     */
    synchronized void startPrintCatchToLog() {
        // Returns early when init has not run or a reader is already running, so each writer has
        // at most one logcat process.
        if (logDir == null || catchThread != null) return;
        catchThread = new Thread(() -> {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + android.os.Process.myPid()});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    append(line);
                }
            } catch (IOException e) {
                Log.w("LogcatFileWriter", "logcat unavailable: " + e.getMessage());
            } finally {
                if (process != null) process.destroy();
                // Cleared under the writer's lock so that a later start can launch a new reader.
                synchronized (LogcatFileWriter.this) {
                    catchThread = null;
                }
            }
        }, "logcat-" + dirName);
        catchThread.setDaemon(true);
        catchThread.start();
    }

    void write(String content) {
        // Uses the same prefix form as logcat's -v time lines, so manual lines and logcat lines
        // read alike.
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
        append(time + " " + content);
    }

    /**
     * Synchronized so lines from the reader thread and from callers never interleave. Write errors
     * are dropped.
     */
    private synchronized void append(String line) {
        File file = getLogFile();
        if (file == null) return;
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line);
            writer.write("\n");
        } catch (IOException ignored) {
        }
    }
}
