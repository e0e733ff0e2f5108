/*
 * Builds a default FileLogger on construction, which starts its background file thread and writes
 * the START marker, then forwards calls to it. isLoggable accepts everything. log reaches
 * FileLogger.log, which discards it, and write returns false.
 */
package com.draletro.core.common.log.logger;

import java.util.Map;

/**
 * wraps a {@link com.draletro.core.common.log.logger.FileLogger}
 */
public class FileLoggerAdapter implements LogAdapter {
    private final LogPrinter logger;

    public FileLoggerAdapter() {
        logger = FileLogger.builder().build();
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void log(int priority, String tag, String message) {
        logger.log(priority, tag, message);
    }

    @Override
    public boolean write(int severity, int strLength, String message, Map<String, String> headers) {
        logger.write(severity, strLength, message, headers);
        return false;
    }

    @Override
    public void release() {
        logger.release();

    }
}
