/*
 * Emits a periodic vsync event on the VSyncSampler's handler thread. init sets up display tracking
 * and starts a self-rescheduling message loop. Each tick computes the next vsync from the
 * sampler's latest sample and a period capped at 60 Hz, then passes the previous tick's computed
 * vsync time to the VsyncEvent. Messages are delayed to land a fifth of a period after their
 * vsync; until the period and a sample are known the loop polls every 16 ms, and release stops
 * both the loop and display tracking.
 */
package io.welvilio.vr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;

import io.welvilio.VRtcContext;

@SuppressWarnings("WeakerAccess")
public class VsyncManager {
    private static final String TAG = "VsyncManager";
    /**
     * At 60 Hz the tick fires 16666666 * 20 / 100 = 3333333 ns after the vsync.
     */
    private static final long VSYNC_OFFSET_PERCENTAGE = 20;
    public static final long NANOS_PER_SECOND = 1_000_000_000;
    public static final int VIDEO_FPS = 60;

    private VSyncSampler vsyncSampler;
    private DisplayHelper displayHelper;

    private VsyncEvent mVsyncEvent;
    private long vsyncDurationNs;
    private long vsyncOffsetNs;
    private Handler vsyncHandler;
    private final int WHAT_VSYNC = 3;
    /**
     * Checked first in each tick, so a tick that runs after release returns without rescheduling.
     */
    private volatile boolean isReleased;

    public void init(Context context, VsyncEvent event) {
        VRtcContext.logWrite(TAG, 3, "init.");

        mVsyncEvent = event;

        displayHelper = DisplayHelper.maybeBuildDisplayHelper(context);
        vsyncSampler = displayHelper != null ? VSyncSampler.getInstance() : null;

        // The period is unknown until the first display callback, and ticks in that state only
        // reschedule.
        vsyncDurationNs = -9223372036854775807L;
        vsyncOffsetNs = -9223372036854775807L;

        if (displayHelper != null) {
            vsyncSampler.addObserver();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    displayHelper.register(display -> updateDefaultDisplayRefreshRateParams(display));
                }
            });

            vsyncHandler = new Handler(vsyncSampler.getVsyncHandler().getLooper(), mVsyncCallback);
            vsyncHandler.sendEmptyMessage(WHAT_VSYNC);
        }
    }

    public void release() {
        VRtcContext.logWrite(TAG, 3, "release.");
        if (displayHelper != null) {
            new Handler(Looper.getMainLooper()).post(() -> displayHelper.unregister());
            vsyncSampler.removeObserver();
        }

        isReleased = true;
        if (vsyncHandler != null) {
            vsyncHandler.removeMessages(WHAT_VSYNC);
        }
    }

    private void updateDefaultDisplayRefreshRateParams(Display defaultDisplay) {
        VRtcContext.logWrite(TAG, 3, "updateDefaultDisplayRefreshRateParams: defaultDisplay=" + defaultDisplay);
        if (defaultDisplay != null) {
            double defaultDisplayRefreshRate = defaultDisplay.getRefreshRate();
            // The refresh rate is capped at VIDEO_FPS: 120 Hz gives min(120, 60) = 60 and a period
            // of 16666666 ns.
            vsyncDurationNs = (long) (1e9 / Math.min(defaultDisplayRefreshRate, VIDEO_FPS));
            vsyncOffsetNs = vsyncDurationNs * VSYNC_OFFSET_PERCENTAGE / 100;
        } else {
            VRtcContext.logWrite(TAG, 6, "Unable to query display refresh rate");
            vsyncDurationNs = -9223372036854775807L;
            vsyncOffsetNs = -9223372036854775807L;
        }
    }

    private final Handler.Callback mVsyncCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (isReleased) {
                return true;
            }
            if (vsyncSampler != null
                    && vsyncDurationNs != -9223372036854775807L
                    && vsyncSampler.sampledVsyncTimeNs != -9223372036854775807L
            ) {
                long vsyncTimeNs = closestVsync(System.nanoTime(),
                        vsyncSampler.sampledVsyncTimeNs, vsyncDurationNs);

                // obj holds the vsync time computed on the previous tick; the first message from
                // init has none, so no event fires for it.
                if (message.obj != null) {
                    mVsyncEvent.onVsyncSignal((long) message.obj);
                }

                Message msg = Message.obtain();
                msg.what = WHAT_VSYNC;
                msg.obj = vsyncTimeNs;
                // Delay in ms until this vsync plus the offset; Handler treats a negative delay as
                // 0.
                vsyncHandler.sendMessageDelayed(msg,
                        (vsyncTimeNs + vsyncOffsetNs - System.nanoTime()) / 1000000L);
            } else {
                vsyncHandler.sendEmptyMessageDelayed(WHAT_VSYNC, (1000 / VIDEO_FPS));
            }
            return true;
        }
    };


    // 在n时间后最近的一个vsync时间戳
    private static long closestVsync(long n, long boundary, long stepDelta) {
        // Gives the next step boundary after n when n is at or after boundary, e.g. boundary 0,
        // step 10 and n 25 give 30; because of truncation toward zero, n 95 with boundary 100
        // gives 110.
        long x = (n - boundary) / stepDelta;
        return boundary + stepDelta * x + stepDelta;
    }

    /**
     * Receives a vsync timestamp in ns, computed one tick earlier on the sampler's looper.
     */
    public interface VsyncEvent {
        void onVsyncSignal(long sampler);
    }
}
