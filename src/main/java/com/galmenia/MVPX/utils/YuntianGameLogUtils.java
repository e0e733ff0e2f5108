package com.galmenia.MVPX.utils;

import android.content.Context;

/**
 * 云游戏 SDK 日志写入文件：files/yuntian_log
 */
public class YuntianGameLogUtils {

    /**
     * This writer has its own directory and its own logcat reader. If both writers are started,
     * both files receive this process's logcat.
     */
    private static final LogcatFileWriter writer = new LogcatFileWriter("yuntian_log");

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
