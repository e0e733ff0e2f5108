package io.welvilio.vr;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import io.welvilio.VRtcContext;

/**
 * First pacing helper of the direct decoder: moves a release time onto the display's vsync
 * grid, a fixed part of a vsync before the boundary, so a frame is shown at the next vsync.
 */
public class VideoFrameReleaseHelper {
    private static final String TAG = "VideoFrameReleaseHelper";
    /**
     * Release this share of one vsync before the boundary. At 60 Hz the duration is 16,666,666 ns
     * and the offset is 16,666,666 * 80 / 100 = 13,333,332 ns.
     */
    private static final long VSYNC_OFFSET_PERCENTAGE = 80;

    private final VSyncSampler vsyncSampler;
    private final long vsyncDurationNs;
    private final long vsyncOffsetNs;

    public VideoFrameReleaseHelper(Context context) {
        Display display = null;
        if (context != null) {
            DisplayManager displayManager = (DisplayManager) context.getApplicationContext()
                    .getSystemService(Context.DISPLAY_SERVICE);
            display = displayManager != null ? displayManager.getDisplay(Display.DEFAULT_DISPLAY) : null;
        }
        if (display != null) {
            vsyncSampler = VSyncSampler.getInstance();
            // The cast truncates, so 60 Hz gives 16,666,666 ns rather than 16,666,667.
            vsyncDurationNs = (long) (1e9 / display.getRefreshRate());
            vsyncOffsetNs = vsyncDurationNs * VSYNC_OFFSET_PERCENTAGE / 100;
        } else {
            VRtcContext.logWrite(TAG, 6, "Unable to query display refresh rate");
            // Without a display all three stay null or zero, and adjustReleaseTime then passes
            // every time through unchanged.
            vsyncSampler = null;
            vsyncDurationNs = 0;
            vsyncOffsetNs = 0;
        }
    }

    public void onStarted() {
        if (vsyncSampler != null) {
            vsyncSampler.addObserver();
        }
    }

    public void onStopped() {
        if (vsyncSampler != null) {
            vsyncSampler.removeObserver();
        }
    }

    /**
     * Returns nowNs unchanged until a vsync has been sampled.
     */
    public long adjustReleaseTime(long nowNs) {
        // The zero checks also keep the division below from dividing by zero. A zero sample means
        // no vsync has been seen yet.
        if (vsyncSampler == null || vsyncDurationNs == 0 || vsyncSampler.sampledVsyncTimeNs == 0) {
            return nowNs;
        }
        long sampled = vsyncSampler.sampledVsyncTimeNs;
        long periods = (nowNs - sampled) / vsyncDurationNs;
        // With sampled 1,000,000, now 40,000,000 and 60 Hz: periods = 2, so release = 1,000,000 +
        // 3 * 16,666,666 - 13,333,332 = 37,666,666.
        long releaseNs = sampled + (periods + 1) * vsyncDurationNs - vsyncOffsetNs;
        // Here 37,666,666 is already past 40,000,000, so one more vsync gives 54,333,332. The
        // result is never earlier than nowNs.
        if (releaseNs < nowNs) {
            releaseNs += vsyncDurationNs;
        }
        return releaseNs;
    }
}
