package com.controller.utils;

import android.os.HandlerThread;

/**
 * The gamepad worker thread, started with the gamepad and stopped on destroy.
 */
public class WorkHandlerGamePadUtils {
    private static final LooperThread LOOPER_THREAD = new LooperThread();

    public static LooperThread looperThread() {
        return LOOPER_THREAD;
    }

    public static class LooperThread {
        private HandlerThread thread;

        /**
         * Synchronized with a null check, so repeated starts share one thread; after stop, a fresh
         * thread is made.
         */
        public synchronized void start() {
            if (thread == null) {
                thread = new HandlerThread("gamepad-work");
                thread.start();
            }
        }

        public synchronized void stop() {
            if (thread != null) {
                // quitSafely lets messages already due run before the looper ends; later delayed
                // ones are dropped.
                thread.quitSafely();
                thread = null;
            }
        }
    }
}
