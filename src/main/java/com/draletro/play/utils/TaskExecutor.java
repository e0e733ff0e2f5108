package com.draletro.play.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One thread, so tasks run one at a time in submission order.
 */
public class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
