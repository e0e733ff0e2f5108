package com.draletro.core.common.log.logger;

import java.util.Map;

/**
 * Writes what the logger wants to write for a given level of severity, to
 * some destination like a network connection or a file.
 */
public interface LogWriter {
    /**
     * strLength and headers are passed through as given; CsvLogWriter ignores headers, and
     * RemoteLogWriter adds fields to them.
     */
    public void write(int severity, int strLength, String message, Map<String, String> headers);

    public void log(int priority, String tag, String message);
}
