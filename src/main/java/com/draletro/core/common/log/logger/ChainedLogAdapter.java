/*
 * Adapts any LogPrinter to the LogAdapter interface by passing log, write and release through
 * unchanged. isLoggable accepts every priority and tag, so Logger.logAll never filters this
 * adapter, and write returns false whatever the printer did.
 */
package com.draletro.core.common.log.logger;

import java.util.Map;

/**
 * wraps a {@link com.draletro.core.common.log.logger.LogPrinter}
 */
public class ChainedLogAdapter implements LogAdapter {
    private LogPrinter wrapped;

    public ChainedLogAdapter(LogPrinter wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void log(int priority, String tag, String message) {
        wrapped.log(priority, tag, message);
    }

    @Override
    public boolean write(int severity, int strLength, String message, Map<String, String> headers) {
        wrapped.write(severity, strLength, message, headers);
        return false;
    }

    @Override
    public void release() {
        wrapped.release();
    }
}
