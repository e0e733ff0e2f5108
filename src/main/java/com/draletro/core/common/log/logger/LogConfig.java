package com.draletro.core.common.log.logger;

/**
 * Options of LogcatAdapter: how many stack frames to print and how many to skip.
 */
public class LogConfig {

    final int methodCount;
    final int methodOffset;

    private LogConfig(Builder builder) {
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Both default to 0, which makes LogcatAdapter print no calling method.
         */
        int methodCount = 0;
        int methodOffset = 0;

        public Builder methodCount(int count) {
            methodCount = count;
            return this;
        }

        public Builder methodOffset(int offset) {
            methodOffset = offset;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
