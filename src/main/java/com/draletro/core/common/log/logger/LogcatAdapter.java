package com.draletro.core.common.log.logger;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;

import java.util.Map;

/**
 * Prints to logcat, with the calling method when the config asks for it.
 */
public class LogcatAdapter implements LogAdapter {

    private final LogConfig config;

    public LogcatAdapter(LogConfig config) {
        this.config = LogFormatter.checkNotNull(config);
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        // Priorities below VIULogger.mLogLevel are not logged.
        return priority >= VIULogger.mLogLevel;
    }

    @Override
    public void log(int priority, String tag, String message) {
        // Log.println accepts at most ASSERT (7), so the SDK's SERVER and WATER levels print as
        // ASSERT. A null tag becomes "LightPlay".
        Log.println(Math.min(priority, Log.ASSERT), tag == null ? "LightPlay" : tag, caller() + message);
    }

    @Override
    public boolean write(int severity, int strLength, String message, Map<String, String> headers) {
        // A ShowFlag of "1" prints regardless of level. headers must not be null. The method
        // returns true whether or not anything printed.
        if ("1".equals(headers.get("ShowFlag")) || severity >= VIULogger.mLogLevel) {
            // Severity is clamped to VERBOSE..ASSERT, so 1 prints as VERBOSE and 9 as ASSERT.
            Log.println(Math.min(Math.max(severity, Log.VERBOSE), Log.ASSERT), headers.get("Tag"), message);
        }
        return true;
    }

    @Override
    public void release() {
    }

    private String caller() {
        // With the default methodCount of 0, no stack is taken at all.
        if (config.methodCount <= 0) {
            return "";
        }
        StackTraceElement[] trace = new Throwable().getStackTrace();
        StringBuilder sb = new StringBuilder();
        int start = 0;
        // skip the logger's own frames
        while (start < trace.length && trace[start].getClassName().startsWith("com.draletro.core.common.log")) {
            start++;
        }
        start += config.methodOffset;
        // Example: methodCount 2 with methodOffset 1 skips one more frame and prints the two after
        // it.
        for (int i = start; i < trace.length && i < start + config.methodCount; i++) {
            sb.append(trace[i].getMethodName()).append('(').append(trace[i].getFileName())
                    .append(':').append(trace[i].getLineNumber()).append(") ");
        }
        return sb.toString();
    }
}
