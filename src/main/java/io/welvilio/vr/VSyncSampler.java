package io.welvilio.vr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Choreographer;

/**
 * Samples display vsync times on its own thread through Choreographer. Sampling runs only while
 * at least one observer is added; sampledVsyncTimeNs stays at its last value in between.
 */
public final class VSyncSampler implements Choreographer.FrameCallback, Handler.Callback {

    public volatile long sampledVsyncTimeNs;

    private static final int CREATE_CHOREOGRAPHER = 0;
    private static final int MSG_ADD_OBSERVER = 1;
    private static final int MSG_REMOVE_OBSERVER = 2;

    private static final VSyncSampler INSTANCE = new VSyncSampler();

    private final Handler handler;
    private final HandlerThread choreographerOwnerThread;
    private Choreographer choreographer;
    private int observerCount;

    public static VSyncSampler getInstance() {
        return INSTANCE;
    }

    private VSyncSampler() {
        // The Choreographer is created on this thread, so its frame callbacks run here rather than
        // on the main thread.
        choreographerOwnerThread = new HandlerThread("welvilio:FrameReleaseChoreographer");
        choreographerOwnerThread.start();
        handler = new Handler(choreographerOwnerThread.getLooper(), this);
        // Sent first, and one handler runs its messages in order, so the choreographer exists
        // before any add or remove is handled.
        handler.sendEmptyMessage(CREATE_CHOREOGRAPHER);
    }

    public void addObserver() {
        handler.sendEmptyMessage(MSG_ADD_OBSERVER);
    }

    public void removeObserver() {
        handler.sendEmptyMessage(MSG_REMOVE_OBSERVER);
    }

    public Handler getVsyncHandler() {
        return handler;
    }

    @Override
    public void doFrame(long vsyncTimeNanos) {
        sampledVsyncTimeNs = vsyncTimeNanos;
        if (choreographer != null) {
            // Re-posts itself 500 ms later, so the sample refreshes about twice a second, not
            // every frame.
            choreographer.postFrameCallbackDelayed(this, 500);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // All counting runs on the handler thread, so observerCount needs no lock.
        switch (message.what) {
            case CREATE_CHOREOGRAPHER:
                choreographer = Choreographer.getInstance();
                return true;
            case MSG_ADD_OBSERVER:
                observerCount++;
                // Only the first observer starts sampling; later ones only raise the count.
                if (observerCount == 1 && choreographer != null) {
                    choreographer.postFrameCallback(this);
                }
                return true;
            case MSG_REMOVE_OBSERVER:
                observerCount--;
                // Only the removal that brings the count to 0 stops the callback.
                if (observerCount == 0 && choreographer != null) {
                    choreographer.removeFrameCallback(this);
                    sampledVsyncTimeNs = 0;
                }
                return true;
            default:
                return false;
        }
    }
}
