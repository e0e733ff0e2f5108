package com.draletro.play.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cached pool: a thread is created when none is idle and reused afterwards.
 */
public class ExecutorProvider {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
