/*
 * Paces decoded video frames onto the display's vsync. Each adjustReleaseTime call snaps the
 * current time to a vsync grid anchored on the shared VSyncSampler's latest sample. It then uses
 * the previous frame's pts and release time, kept in a five-entry history queue, to space frames
 * by their pts gap. When the projected time runs far ahead of now, it pulls the frame half a
 * period early and flags it. onStarted registers a main-looper display listener whose callbacks
 * rewrite the vsync period, offset and 120 Hz flag, and onStopped undoes both; without a sampler,
 * a known period or a nonzero sample, each call releases at the current time.
 */
package io.welvilio.vr;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import io.welvilio.VRtcContext;

import java.util.LinkedList;

public class VideoFrameReleaseHelperV2 {

    public static final long NANOS_PER_SECOND = 1000000000L;

    /**
     * The release target sits this percentage of a vsync period before the vsync: at 60 Hz,
     * 16666666 * 80 / 100 = 13333332 ns early.
     */
    private static final long VSYNC_OFFSET_PERCENTAGE = 80;
    private static final String TAG = "VideoFrameReleaseHelpV2";
    private static final boolean DROP_ENABLE = true;

    /**
     * Its sampledVsyncTimeNs field gives the grid anchor; it is null whenever no display helper
     * could be built, which sends every adjust call to its fallback.
     */
    private VSyncSampler vsyncSampler;
    private DisplayHelper displayHelper;

    private boolean started;
    /**
     * Set to -9223372036854775807 when the display cannot be queried, which each adjust method
     * treats as an unknown period.
     */
    private long vsyncDurationNs;
    private long vsyncOffsetNs;

    /**
     * Last sampler value already processed, so the anchor is recomputed only when the sampler
     * publishes a new sample.
     */
    private long sampledVsyncTimeNs;
    /**
     * Grid anchor passed to closestVsync: either the sampled time or that time plus one vsync
     * period.
     */
    private long usedVsyncTimeNs;

    private long lastRenderedNs;
    private long lastPts;
    private boolean lastDropped;

    /**
     * Record of one frame's pacing decision; the newest entry is the prev input for the next call,
     * and v3 hands it back to the caller.
     */
    @SuppressWarnings("WeakerAccess")
    public static class ReleaseInfo {
        /**
         * nowNs at the moment the frame was adjusted.
         */
        public long decodeFinishNs;
        /**
         * Release time chosen for the frame, on the same ns clock as nowNs.
         */
        public long releaseNs;
        /**
         * Set when the frame was pulled half a period early; the next frame then projects from
         * this release time minus that half period.
         */
        public boolean x2;
        /**
         * The pts difference is multiplied by 1000 before it is compared with ns periods, so pts
         * is handled as microseconds.
         */
        public long pts;
        /**
         * Copy of isHighRate120 at adjust time; only v3 sets it.
         */
        public boolean is120HighRate;
    }

    /**
     * True when the display reports more than 110 Hz; it changes v2's return value and v3's
     * record.
     */
    private boolean isHighRate120 = false;

    /**
     * Grid step used for snapping and frame counting; fixed at 16666666 ns by the constructor,
     * while display updates change only vsyncDurationNs and vsyncOffsetNs.
     */
    private long frameDurationNs;

    private long rawAdjustTimeNs;

    /**
     * History of recent frames, capped at five entries; only the newest is read.
     */
    private LinkedList<ReleaseInfo> releaseInfoQueue;

    /**
     * Starts with 60 Hz defaults so timing works before any display callback; the sampler is taken
     * only when a display helper exists, so the two are null together.
     */
    public VideoFrameReleaseHelperV2(Context context) {
        displayHelper = maybeBuildDisplayHelper(context);
        vsyncSampler = displayHelper != null ? VSyncSampler.getInstance() : null;
        frameDurationNs = vsyncDurationNs = 16666666L;
        vsyncOffsetNs = vsyncDurationNs * VSYNC_OFFSET_PERCENTAGE / 100;
        releaseInfoQueue = new LinkedList<>();
    }

    /**
     * Returns the release time for a frame decoded at nowNs: the vsync-aligned slot after now,
     * raised to the slot predicted from the previous frame's release plus its pts gap. In this
     * variant a frame is pulled early when the prediction lies more than 42 ms past now. The
     * fallback return skips the history queue, so such frames never become prev.
     */
    public long adjustReleaseTime_v1(long pts, long unadjustedReleaseTimeNs, long nowNs, int amp) {
        if (vsyncSampler == null
                || vsyncDurationNs == -9223372036854775807L
                || vsyncSampler.sampledVsyncTimeNs == 0L
        ) {
            return nowNs;
        }
        long sampledVsyncTimeNs = vsyncSampler.sampledVsyncTimeNs;
        if (this.sampledVsyncTimeNs != sampledVsyncTimeNs) {
            long delta = sampledVsyncTimeNs - this.sampledVsyncTimeNs; // sampled 的跳变+120fps
            // t is the fractional part, in percent, of the sample's advance measured in frame
            // periods. With 16666666 ns, an advance of 25000000 gives 150 % 100 = 50, which shifts
            // the anchor one period; 33333332 gives 199 % 100 = 99, which keeps the sample. A
            // negative advance gives a negative t and also keeps the sample.
            int t = (int) ((float) delta / frameDurationNs * 100.0f) % 100;

            if (t > 25 && t < 75) {
                usedVsyncTimeNs = vsyncDurationNs + sampledVsyncTimeNs;
            } else {
                usedVsyncTimeNs = sampledVsyncTimeNs;
            }
            this.sampledVsyncTimeNs = sampledVsyncTimeNs;
        }
        // Target the next grid point strictly after now, minus the offset; with anchor 0, period
        // 16666666 and offset 13333332, nowNs 5000000 gives 16666666 - 13333332 = 3333334.
        long newNowNs = closestVsync(nowNs, usedVsyncTimeNs,
                frameDurationNs) - vsyncOffsetNs;

        // That target is already past, so move one slot later: 3333334 + 16666666 = 20000000,
        // which is not before nowNs.
        if (nowNs > newNowNs) {
            newNowNs += frameDurationNs;
        }

        long adjustedReleaseTimeNs = newNowNs;
        ReleaseInfo prev = releaseInfoQueue.peekLast();

        ReleaseInfo releaseInfo = new ReleaseInfo();
        releaseInfo.decodeFinishNs = nowNs;
        releaseInfo.pts = pts;

        if (prev != null) {

            // The pts gap is converted to ns, then divided by the period to get the number of
            // elapsed frames.
            long delta_decoding = (releaseInfo.pts - prev.pts) * 1000L;

            float d = (float) delta_decoding / frameDurationNs;

            // Rounded frame count, at least 1; a 30 ms gap at 16666666 ns gives 1.8, which becomes
            // 2.
            int pts_count_int = pts_count_int(d);

            long min_release_us;

            // Gaps of five or more frames skip prediction, so the frame goes out at the
            // vsync-aligned slot.
            if (pts_count_int < 5) {
                // The previous frame was moved half a period early, so its release plus the pts
                // gap, minus the half period, lands back on the original grid; if that is under 24
                // ms after now, it moves one more period later.
                if (prev.x2) {
                    // 上一帧已提前了半帧，按上一帧释放时间推算预期帧时间
                    min_release_us = prev.releaseNs + pts_count_int * frameDurationNs - frameDurationNs / 2;
                    // 如果预期帧时间远小于当前时间，在加一帧
                    if (min_release_us - nowNs < 24 * 1000000) {
                        min_release_us += frameDurationNs;
                    }
                } else {
                    //calcate can count by pts,base on frame rate
                    //prediction frames count
                    long frames_count = Math.round(
                            (float) (prev.releaseNs + pts_count_int * frameDurationNs - adjustedReleaseTimeNs) / frameDurationNs
                    );
                    // frames_count rounds the prediction onto the grid of adjustedReleaseTimeNs.
                    // With a 16.67 ms period, prev.releaseNs 100 ms and a one-frame gap, slot 90
                    // ms gives (116.67 - 90) / 16.67 = 1.6, rounded to 2, so 123.33 ms; slot 110
                    // ms gives 0.4, rounded to 0, so 110 ms.
                    min_release_us = adjustedReleaseTimeNs + frames_count * frameDurationNs;
                    // 预期帧时间比当前时间晚太多，提前半帧释放
                    if (min_release_us - nowNs > 42 * 1000000) {
                        // Move half a period earlier and flag the frame so the next one projects
                        // from the original grid.
                        min_release_us -= frameDurationNs / 2;
                        releaseInfo.x2 = true;
                    }
                }
                // The result is never earlier than the vsync-aligned slot, whatever the prediction
                // says.
                adjustedReleaseTimeNs = Math.max(adjustedReleaseTimeNs, min_release_us);
            }
        }

        releaseInfo.releaseNs = adjustedReleaseTimeNs;
        releaseInfoQueue.addLast(releaseInfo);
        // Drop the oldest entry to keep the history at five.
        if (releaseInfoQueue.size() > 5) {
            releaseInfoQueue.poll();
        }
        return adjustedReleaseTimeNs;
    }

    /**
     * Same pacing as adjustReleaseTime_v1 but with a 50 ms threshold for pulling a frame early. At
     * or below 110 Hz a flagged frame returns 0, while its recorded release time still feeds the
     * next frame's prediction.
     */
    public long adjustReleaseTime_v2(long pts, long unadjustedReleaseTimeNs, long nowNs, int amp) {
        if (vsyncSampler == null
                || vsyncDurationNs == -9223372036854775807L
                || vsyncSampler.sampledVsyncTimeNs == 0L
        ) {
            return nowNs;
        }
        long sampledVsyncTimeNs = vsyncSampler.sampledVsyncTimeNs;
        if (this.sampledVsyncTimeNs != sampledVsyncTimeNs) {
            long delta = sampledVsyncTimeNs - this.sampledVsyncTimeNs; // sampled 的跳变+120fps
            int t = (int) ((float) delta / frameDurationNs * 100.0f) % 100;

            if (t > 25 && t < 75) {
                usedVsyncTimeNs = vsyncDurationNs + sampledVsyncTimeNs;
            } else {
                usedVsyncTimeNs = sampledVsyncTimeNs;
            }
            this.sampledVsyncTimeNs = sampledVsyncTimeNs;
        }
        long newNowNs = closestVsync(nowNs, usedVsyncTimeNs,
                frameDurationNs) - vsyncOffsetNs;

        if (nowNs > newNowNs) {
            newNowNs += frameDurationNs;
        }

        long adjustedReleaseTimeNs = newNowNs;
        ReleaseInfo prev = releaseInfoQueue.peekLast();

        ReleaseInfo releaseInfo = new ReleaseInfo();
        releaseInfo.decodeFinishNs = nowNs;
        releaseInfo.pts = pts;

        if (prev != null) {

            long delta_decoding = (releaseInfo.pts - prev.pts) * 1000L;

            float d = (float) delta_decoding / frameDurationNs;

            int pts_count_int = pts_count_int(d);

            long min_release_us;

            if (pts_count_int < 5) {
                if (prev.x2) {
                    // 上一帧已提前了半帧，按上一帧释放时间推算预期帧时间
                    min_release_us = prev.releaseNs + pts_count_int * frameDurationNs - frameDurationNs / 2;
                    // 如果预期帧时间远小于当前时间，在加一帧
                    if (min_release_us - nowNs < 24 * 1000000) {
                        min_release_us += frameDurationNs;
                    }
                } else {
                    //calcate can count by pts,base on frame rate
                    //prediction frames count
                    long frames_count = Math.round(
                            (float) (prev.releaseNs + pts_count_int * frameDurationNs - adjustedReleaseTimeNs) / frameDurationNs
                    );
                    min_release_us = adjustedReleaseTimeNs + frames_count * frameDurationNs;
                    // 预期帧时间比当前时间晚太多，提前半帧释放
                    if (min_release_us - nowNs > 50 * 1000000) {
                        min_release_us -= frameDurationNs / 2;
                        releaseInfo.x2 = true;
                    }
                }
                adjustedReleaseTimeNs = Math.max(adjustedReleaseTimeNs, min_release_us);
            }
        }

        releaseInfo.releaseNs = adjustedReleaseTimeNs;
        releaseInfoQueue.addLast(releaseInfo);
        if (releaseInfoQueue.size() > 5) {
            releaseInfoQueue.poll();
        }
        // Above 110 Hz the half-period-early time is returned as is.
        if (isHighRate120) {
            return releaseInfo.releaseNs;
        } else {
            // 0 marks a flagged frame to the caller; its history entry keeps the real release
            // time.
            return releaseInfo.x2 ? 0 : releaseInfo.releaseNs;
        }
    }


    /**
     * Same pacing as adjustReleaseTime_v2 but returns the ReleaseInfo itself, with x2 and the 120
     * Hz flag, so the caller decides how to treat a flagged frame. The fallback record is built
     * fresh and never queued.
     */
    public ReleaseInfo adjustReleaseTime_v3(long pts, long unadjustedReleaseTimeNs, long nowNs, int amp) {
        if (vsyncSampler == null
                || vsyncDurationNs == -9223372036854775807L
                || vsyncSampler.sampledVsyncTimeNs == 0L
        ) {
            ReleaseInfo releaseInfo = new ReleaseInfo();
            releaseInfo.pts = pts;
            releaseInfo.decodeFinishNs = nowNs;
            releaseInfo.releaseNs = nowNs;
            releaseInfo.x2 = false;
            return releaseInfo;
        }
        long sampledVsyncTimeNs = vsyncSampler.sampledVsyncTimeNs;
        if (this.sampledVsyncTimeNs != sampledVsyncTimeNs) {
            long delta = sampledVsyncTimeNs - this.sampledVsyncTimeNs; // sampled 的跳变+120fps
            int t = (int) ((float) delta / frameDurationNs * 100.0f) % 100;

            if (t > 25 && t < 75) {
                usedVsyncTimeNs = vsyncDurationNs + sampledVsyncTimeNs;
            } else {
                usedVsyncTimeNs = sampledVsyncTimeNs;
            }
            this.sampledVsyncTimeNs = sampledVsyncTimeNs;
        }
        long newNowNs = closestVsync(nowNs, usedVsyncTimeNs,
                frameDurationNs) - vsyncOffsetNs;

        if (nowNs > newNowNs) {
            newNowNs += frameDurationNs;
        }

        long adjustedReleaseTimeNs = newNowNs;
        ReleaseInfo prev = releaseInfoQueue.peekLast();

        ReleaseInfo releaseInfo = new ReleaseInfo();
        releaseInfo.decodeFinishNs = nowNs;
        releaseInfo.pts = pts;
        // Captured per frame so a later display change does not alter how this frame is read.
        releaseInfo.is120HighRate = isHighRate120;

        if (prev != null) {

            long delta_decoding = (releaseInfo.pts - prev.pts) * 1000L;

            float d = (float) delta_decoding / frameDurationNs;

            int pts_count_int = pts_count_int(d);

            long min_release_us;

            if (pts_count_int < 5) {
                if (prev.x2) {
                    // 上一帧已提前了半帧，按上一帧释放时间推算预期帧时间
                    min_release_us = prev.releaseNs + pts_count_int * frameDurationNs - frameDurationNs / 2;
                    // 如果预期帧时间远小于当前时间，在加一帧
                    if (min_release_us - nowNs < 24 * 1000000) {
                        min_release_us += frameDurationNs;
                    }
                } else {
                    //calcate can count by pts,base on frame rate
                    //prediction frames count
                    long frames_count = Math.round(
                            (float) (prev.releaseNs + pts_count_int * frameDurationNs - adjustedReleaseTimeNs) / frameDurationNs
                    );
                    min_release_us = adjustedReleaseTimeNs + frames_count * frameDurationNs;
                    // 预期帧时间比当前时间晚太多，提前半帧释放
                    if (min_release_us - nowNs > 50 * 1000000) {
                        min_release_us -= frameDurationNs / 2;
                        releaseInfo.x2 = true;
                    }
                }
                adjustedReleaseTimeNs = Math.max(adjustedReleaseTimeNs, min_release_us);
            }
        }

        releaseInfo.releaseNs = adjustedReleaseTimeNs;
        releaseInfoQueue.addLast(releaseInfo);
        if (releaseInfoQueue.size() > 5) {
            releaseInfoQueue.poll();
        }
        return releaseInfo;
    }


    /**
     * Rounds a frame count up only when its fraction exceeds 0.75, and returns 1 for anything
     * below 1. For example, 1.8 becomes 180 and then 2, 1.5 becomes 1, 0.9 becomes 1, and a
     * negative count becomes 1. Digits past two decimals are cut by the int cast.
     */
    private static int pts_count_int(float f) {
        int i = (int) (f * 100);
        int r = i / 100;
        int x = i % 100;
        if (r > 0) {
            if (x > 75) {
                r += 1;
            }
        } else {
            // Zero or negative elapsed frames count as one.
            r = 1;
        }
        return r;
    }


    /**
     * Starts display and vsync tracking once; repeated calls while started do nothing. Both
     * helpers deliver the first refresh-rate reading synchronously inside register, which runs on
     * the main looper.
     */
    public void onStarted() {
        VRtcContext.logWrite(TAG, 3, "onStarted.");
        if (!started) {
            started = true;
            if (displayHelper != null) {
                vsyncSampler.addObserver();
                new Handler(Looper.getMainLooper()).post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Each callback rewrites the vsync period, offset and 120 Hz flag
                                // from the current default display.
                                displayHelper.register(display -> updateDefaultDisplayRefreshRateParams(display));
                            }
                        });
            }
        }
    }

    /**
     * Should be called when playback stops.
     */
    public void onStopped() {
        VRtcContext.logWrite(TAG, 3, "onStopped.");
        if (started) {
            started = false;
            if (displayHelper != null) {
                // Unregister goes through the same main looper as register, so it runs after any
                // register still queued from onStarted.
                new Handler(Looper.getMainLooper()).post(() -> displayHelper.unregister());
                vsyncSampler.removeObserver();
            }
        }
    }

    /**
     * Converts the refresh rate to a vsync period. At 120 Hz this gives 8333333 ns, an offset of
     * 6666666 ns and isHighRate120 true, while 90 Hz leaves the flag false. A null display sets
     * both values to -9223372036854775807, sending every adjust call to its fallback.
     */
    private void updateDefaultDisplayRefreshRateParams(Display defaultDisplay) {
        if (defaultDisplay != null) {
            double defaultDisplayRefreshRate = defaultDisplay.getRefreshRate();
            VRtcContext.logWrite(TAG, 9, "updateDefaultDisplayRefreshRateParams: RefreshRate=" + defaultDisplayRefreshRate);
            vsyncDurationNs = (long) (1e9 / defaultDisplayRefreshRate);
            vsyncOffsetNs = vsyncDurationNs * VSYNC_OFFSET_PERCENTAGE / 100;
            isHighRate120 = defaultDisplayRefreshRate > 110;
        } else {
            VRtcContext.logWrite(TAG, 6, "Unable to query display refresh rate");
            vsyncDurationNs = -9223372036854775807L;
            vsyncOffsetNs = -9223372036854775807L;
        }
    }

    // 在n时间后最近的一个周期边界
    private static long closestVsync(long n, long boundary, long stepDelta) {
        // Integer division truncates toward zero, so the quotient is floored when n is before
        // boundary to keep the result at the next boundary after n.
        long x = (n - boundary) / stepDelta;
        // With boundary 0 and step 10: n 25 gives x 2 and returns 30, n 20 returns 30 since the
        // result is always strictly after n, and n -5 gives x -1 and returns 0.
        if (n < boundary && (n - boundary) % stepDelta != 0) {
            x--;
        }
        return boundary + stepDelta * x + stepDelta;
    }

    /**
     * Uses the application context. On API 17 and up it tries DisplayManager, which reports later
     * refresh-rate changes, and otherwise falls back to WindowManager, which gives one reading at
     * register. Returns null for a null context or when neither service is available.
     */
    private static DisplayHelper maybeBuildDisplayHelper(Context context) {
        DisplayHelper displayHelper = null;
        if (context != null) {
            context = context.getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                displayHelper = DisplayHelperV17.maybeBuildNewInstance(context);
            }
            if (displayHelper == null) {
                displayHelper = DisplayHelperV16.maybeBuildNewInstance(context);
            }
        }
        return displayHelper;
    }


    /**
     * Follows the default display through DisplayManager callbacks and forwards each change to the
     * single registered listener.
     */
    private static final class DisplayHelperV17
            implements DisplayHelper, DisplayManager.DisplayListener {

        private final DisplayManager displayManager;

        private Listener listener;

        public static DisplayHelper maybeBuildNewInstance(Context context) {
            DisplayManager displayManager =
                    (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            return displayManager != null ? new DisplayHelperV17(displayManager) : null;
        }

        private DisplayHelperV17(DisplayManager displayManager) {
            this.displayManager = displayManager;
        }

        @Override
        public void register(Listener listener) {
            this.listener = listener;
            // A null handler delivers callbacks on the calling thread's looper, which is the main
            // looper when this is called from onStarted.
            displayManager.registerDisplayListener(this, null);
            // Report the current display at once so the period is set without waiting for a
            // change.
            listener.onDefaultDisplayChanged(getDefaultDisplay());
        }

        @Override
        public void unregister() {
            displayManager.unregisterDisplayListener(this);
            listener = null;
        }

        @Override
        public void onDisplayAdded(int displayId) {
            // Do nothing.
        }

        @Override
        public void onDisplayChanged(int displayId) {
            // Ignore other displays and any callback that arrives after unregister has cleared the
            // listener.
            if (listener != null && displayId == Display.DEFAULT_DISPLAY) {
                listener.onDefaultDisplayChanged(getDefaultDisplay());
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            // Do nothing.
        }

        private Display getDefaultDisplay() {
            return displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        }
    }

    /**
     * Reads the default display once through WindowManager and never reports later changes.
     */
    private static final class DisplayHelperV16 implements DisplayHelper {

        private final WindowManager windowManager;

        public static DisplayHelper maybeBuildNewInstance(Context context) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return windowManager != null ? new DisplayHelperV16(windowManager) : null;
        }

        private DisplayHelperV16(WindowManager windowManager) {
            this.windowManager = windowManager;
        }

        @Override
        public void register(Listener listener) {
            listener.onDefaultDisplayChanged(windowManager.getDefaultDisplay());
        }

        @Override
        public void unregister() {
            // Nothing was registered.
        }
    }

    /**
     * Display source used by the helper; both implementations report the current display inside
     * register.
     */
    private interface DisplayHelper {

        interface Listener {
            void onDefaultDisplayChanged(Display defaultDisplay);
        }

        void register(Listener listener);

        void unregister();
    }
}
