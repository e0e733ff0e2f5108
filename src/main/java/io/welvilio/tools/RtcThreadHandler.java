/*
 * Provides one shared background HandlerThread that runs posted tasks and hosts Handlers built on
 * its Looper. looperThread lazily creates the shared executor, which does nothing until start is
 * called, and create and loopHandler return null until then. LooperHandler refuses to send once
 * stop has cleared the thread. WeakRefCallback lets a Handler forward messages to a callback it
 * does not keep alive.
 */
package io.welvilio.tools;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class RtcThreadHandler{
    private static final String TAG = "RtcThreadHandler";

    /**
     * The first call creates the single shared executor, which is returned unstarted, so start
     * must run before handlers can be made.
     */
    public static HandlerThreadExecutor looperThread() {
        if (sHandlerThreadExecutor == null) {
            sHandlerThreadExecutor = new HandlerThreadExecutor();
        }
        return sHandlerThreadExecutor;
    }

    /**
     * Returns null while the shared executor is stopped; the Handler keeps the Looper it was built
     * with, so after a stop and restart it has to be created again.
     */
    public static Handler create(Handler.Callback callback) {
        if (looperThread().looper() != null) {
            return new Handler(looperThread().looper(), callback);
        }
        return null;
    }

    public static LooperHandler loopHandler(Handler.Callback callback) {
        if (looperThread().looper() != null) {
            Handler ret = new Handler(looperThread().looper(), callback);
            return new LooperHandler(ret, looperThread());
        }
        return null;
    }

    /**
     * Shared by every caller of looperThread; once set it is never cleared, and stop only ends its
     * thread.
     */
    private static HandlerThreadExecutor sHandlerThreadExecutor;

    public static class HandlerThreadExecutor implements Executor {
        private Handler mWorkHandler = null;
        private HandlerThread mWorkThread = null;

        /**
         * A second start while running does nothing; after stop, this creates a fresh thread at
         * background priority.
         */
        public void start() {
            if (mWorkHandler == null) {
                mWorkThread =
                        new HandlerThread(
                                "RtcThreadHandler",
                                Process.THREAD_PRIORITY_BACKGROUND);
                mWorkThread.start();
                mWorkHandler = new Handler(mWorkThread.getLooper());
            }
        }

        /**
         * Clearing both fields is what LooperHandler checks in order to refuse new sends;
         * quitSafely lets messages already due run first, while quit drops everything queued.
         */
        public void stop() {
            if (mWorkHandler != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mWorkThread.quitSafely();
                } else {
                    mWorkThread.quit();
                }
                mWorkHandler = null;
                mWorkThread = null;
            }
        }

        @Override
        public void execute(Runnable command) {
            // Commands sent while stopped are dropped without notice.
            if (mWorkHandler != null) {
                mWorkHandler.post(command);
            }
        }

        public void execute(Runnable command, int delayMillis) {
            if (mWorkHandler != null) {
                mWorkHandler.postDelayed(command, delayMillis);
            }
        }

        private Looper looper() {
            return mWorkHandler != null ? mWorkHandler.getLooper() : null;
        }
    }

    public static class LooperHandler {
        private Handler mHandler;
        private HandlerThreadExecutor mHandlerThread;
        public LooperHandler(Handler handler, HandlerThreadExecutor handlerThreadExecutor) {
            mHandler = handler;
            mHandlerThread = handlerThreadExecutor;
        }

        public final boolean sendMessage(Message msg) {
            // Checks the executor's thread rather than this Handler's looper, so a send after stop
            // returns false with a log instead of queueing on a looper that has quit.
            if (mHandlerThread.mWorkThread == null) {
                Log.e("RtcThreadHandler", "The looper processing the message queue is exiting");
                return false;
            }
            return mHandler.sendMessage(msg);
        }

        public final boolean sendEmptyMessage(int what) {
            if (mHandlerThread.mWorkThread == null) {
                Log.e("RtcThreadHandler", "The looper processing the message queue is exiting");
                return false;
            }
            // A zero delay makes this the same as an immediate send.
            return mHandler.sendEmptyMessageDelayed(what, 0);
        }

        public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
            if (mHandlerThread.mWorkThread == null) {
                Log.e("RtcThreadHandler", "The looper processing the message queue is exiting");
                return false;
            }
            return mHandler.sendEmptyMessageDelayed(what, delayMillis);
        }

        public final void removeMessages(int what) {
            mHandler.removeMessages(what);
        }
    }

    public static class WeakRefCallback implements Handler.Callback {
        public WeakRefCallback(Handler.Callback callback) {
            // Only a weak reference is kept, so the callback's owner must hold it strongly, or the
            // callback can be collected.
            cbRef = new WeakReference<>(callback);
        }
        public WeakReference<Handler.Callback> cbRef;

        @Override
        public boolean handleMessage(Message msg) {
            Handler.Callback strongRef = cbRef.get();
            if (strongRef != null) {
                return strongRef.handleMessage(msg);
            }
            // Once the callback has been collected, returning false lets the Handler fall back to
            // its own handleMessage.
            return false;
        }
    }
}
