package com.draletro.core.common.log.logger;

import java.util.Map;

/**
 * A log sink that Logger hands every message to: log for console lines, write for water records.
 */
public interface LogAdapter {

    /**
     * isLoggable gates log. write checks its own conditions, as LogcatAdapter does with ShowFlag.
     */
    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);

    boolean write(int severity, int strLength, String message, Map<String, String> headers);

    void release();
}
