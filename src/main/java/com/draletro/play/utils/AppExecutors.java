package com.draletro.play.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Shared executors for the whole process; each is created once, when the class loads.
 */
public class AppExecutors {
    /**
     * One thread, so disk tasks run one at a time in submission order.
     */
    private static final Executor DISK_IO = Executors.newSingleThreadExecutor();
    /**
     * At most three network tasks run at once; further tasks wait in the queue.
     */
    private static final Executor NETWORK_IO = Executors.newFixedThreadPool(3);
    private static final ExecutorService CACHED_IO = Executors.newCachedThreadPool();
    private static final ScheduledExecutorService WORK_THREAD = Executors.newSingleThreadScheduledExecutor();
    private static final MainThreadExecutor MAIN_THREAD = new MainThreadExecutor();

    public static Executor diskIO() {
        return DISK_IO;
    }

    public static Executor networkIO() {
        return NETWORK_IO;
    }

    public static ExecutorService CachedIO() {
        return CACHED_IO;
    }

    public static ScheduledExecutorService workThread() {
        return WORK_THREAD;
    }

    public static MainThreadExecutor mainThread() {
        return MAIN_THREAD;
    }

    /**
     * Posts to the main looper. cancel removes only still-pending posts of the same Runnable
     * instance.
     */
    public static class MainThreadExecutor implements Executor {
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainThreadHandler.post(command);
        }

        public void execute(Runnable command, long delayMillis) {
            mainThreadHandler.postDelayed(command, delayMillis);
        }

        public void cancel(Runnable command) {
            mainThreadHandler.removeCallbacks(command);
        }
    }
}
