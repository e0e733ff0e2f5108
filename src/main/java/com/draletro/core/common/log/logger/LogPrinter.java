/*
 * Contract for printers: line logging, writing structured records with headers, and releasing held
 * resources.
 */
package com.draletro.core.common.log.logger;

import java.util.Map;

public interface LogPrinter {
    public void log(int priority, String tag, String message);

    public void write(int severity, int strLength, String message, Map<String, String> headers);

    public void release();
}
