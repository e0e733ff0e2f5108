package com.draletro.play.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single thread, so callbacks run one at a time in submission order.
 */
public class CallbackExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static ExecutorService getInstance() {
        return EXECUTOR;
    }
}
