// Stand-in for the VRtc engine's thread helpers (WebRTC-style ThreadUtils); not the real engine.
package io.welvilio;

public class ThreadUtils {
    public static class ThreadChecker {
        private Thread thread = Thread.currentThread();

        public void checkIsOnValidThread() {
            if (thread == null) {
                thread = Thread.currentThread();
            }
            if (Thread.currentThread() != thread) {
                throw new IllegalStateException("Wrong thread");
            }
        }

        public void detachThread() {
            thread = null;
        }
    }

    public static boolean joinUninterruptibly(Thread thread, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        boolean interrupted = false;
        long left = timeoutMs;
        while (left > 0) {
            try {
                thread.join(left);
                break;
            } catch (InterruptedException e) {
                interrupted = true;
                left = deadline - System.currentTimeMillis();
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return !thread.isAlive();
    }
}
