package com.draletro.play.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SchedulerUtil {

    public static Scheduler create() {
        return new Scheduler();
    }

    public interface Job {
        void run();
    }

    public static class Scheduler {
        private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

        public void schedule(long periodMs, final Job job) {
            // The first run comes after periodMs, then one every periodMs. Runs never overlap, and
            // an exception stops later runs.
            executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    job.run();
                }
            }, periodMs, periodMs, TimeUnit.MILLISECONDS);
        }

        public void cancel() {
            // Interrupts a running job; later schedule calls are rejected.
            executor.shutdownNow();
        }
    }
}
