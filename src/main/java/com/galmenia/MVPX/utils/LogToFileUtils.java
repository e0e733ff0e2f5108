package com.galmenia.MVPX.utils;

import android.content.Context;

/**
 * 应用日志写入文件：files/log
 */
public class LogToFileUtils {

    private static final LogcatFileWriter writer = new LogcatFileWriter("log");

    /**
     * Call this before startPrintCatchToLog or write; until then their output is dropped.
     */
    public static void init(Context context) {
        writer.init(context);
    }

    public static void startPrintCatchToLog() {
        writer.startPrintCatchToLog();
    }

    public static void write(String content) {
        writer.write(content);
    }
}
