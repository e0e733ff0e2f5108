/*
 * Fans each log call out to every registered LogAdapter. The level methods format the message and
 * take the calling thread's one-shot tag. logAll adds any throwable's stack trace and calls log on
 * each adapter that accepts the priority. writeAll passes records to write with no such check.
 * Severities 2 to 6 match android.util.Log VERBOSE through ERROR.
 */
package com.draletro.core.common.log.logger;

import com.draletro.core.common.CommonConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logger is the controller to log messages.
 */
public class Logger implements TaggedLogger {
    private final ThreadLocal<String> threadTag = new ThreadLocal<String>();
    /**
     * Used as a concurrent set: each adapter is its own key, so adding an instance twice keeps one
     * entry. Iteration tolerates concurrent adds and removes.
     */
    private final ConcurrentHashMap<LogAdapter, LogAdapter> logAdapters = new ConcurrentHashMap<LogAdapter, LogAdapter>();

    public String format(String message, Object... args) {
        // With no arguments the message is returned unformatted, so a literal '%' passes through.
        // With arguments, String.format throws on a mismatched pattern.
        return (args == null) || (args.length == 0) ? message : String.format(message, args);
    }

    /*
     * 清除所有LogAdapter
     */
    public void clearAdapters() {
        logAdapters.clear();
    }

    /**
     * 调用所有LogAdapter 的 write方法
     */
    public void writeAll(int severity, int strLength, String message,
                         Map<String, String> headers) {
        if (logAdapters.size() > 0) {
            for (LogAdapter adapter : logAdapters.values()) {
                adapter.write(severity, strLength, message, headers);
            }
        } else {
            // With no adapters, DEBUG builds print to logcat instead; headers must then be
            // non-null.
            if (CommonConfig.DEBUG)
                android.util.Log.e(headers.get("Tag"), "logAdapters is empty!!!!  " + message);
        }
    }

    /**
     * 调用所有LogAdapter 的 log方法
     */
    public synchronized void logAll(int priority, String tag, String message, Throwable throwable) {
        // Example: "load failed" with an exception becomes "load failed : " plus the stack trace.
        // A null message becomes the trace alone, and an empty result becomes a fixed placeholder.
        if (null != throwable && null != message) {
            message = message + " : " + LogFormatter.getStackTraceString(throwable);
        }
        if (null != throwable && null == message) {
            message = LogFormatter.getStackTraceString(throwable);
        }
        if (LogFormatter.isEmpty(message)) {
            message = "Empty/NULL log message";
        }
        if (logAdapters.size() > 0) {
            for (LogAdapter adapter : logAdapters.values()) {
                if (adapter.isLoggable(priority, tag)) {
                    adapter.log(priority, tag, message );
                }
            }
        } else {
            if (CommonConfig.DEBUG)
                android.util.Log.e(tag, "logAdapters is empty!!!!  " + message);
        }
    }

    public void addAdapter(LogAdapter adapter) {
        logAdapters.put(adapter, adapter);
    }

    public void logObject(Object s) {
        logInternal(3, null, LogFormatter.toString(s));
    }


    private String popTag() {
        // The tag is consumed by the next log call on this thread. Later calls are untagged until
        // tag is called again.
        String tag = this.threadTag.get();
        if (tag != null) {
            this.threadTag.remove();
            return tag;
        }
        return null;
    }

    private void logInternal(int severity, Throwable t, String message, Object... args) {
        logAll(severity, popTag(), format(message, args),  t );
    }

    public TaggedLogger tag(String tag) {
        // A null tag leaves any pending tag in place.
        if (tag != null) {
            this.threadTag.set(tag);
        }
        return this;
    }

    public void logError(Throwable e, String message, Object... args) {
        logInternal(6, e, message, args);
    }

    public void logErrorMessage(String message, Object... args) {
        logError(null, message, args);
    }

    public void logInfo(String message, Object... args) {
        logInternal(4, null, message, args);
    }

    public void removeAdapter(LogAdapter adapter) {
        logAdapters.remove(adapter);
    }

    public synchronized void releaseAll() {
        // Releases every adapter, then removes them all; later calls reach only the empty-adapters
        // fallback.
        for (LogAdapter adapter : logAdapters.values()) {
            adapter.release();
        }
        clearAdapters();
    }

    public void logVerbose(String message, Object... args) {
        logInternal(2, null, message, args);
    }

    public void logWarning(String message, Object... args) {
        logInternal(5, null, message, args);
    }
}
