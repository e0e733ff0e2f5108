package io.welvilio.vr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoFrameReleaseHelperV2Test {

    @Test
    public void frameDecodedBeforeAShiftedGridOriginGoesOutAtThatOrigin() {
        // The sampler is a shared singleton, so its value is set directly and restored in finally.
        VideoFrameReleaseHelperV2 helper = new VideoFrameReleaseHelperV2(RuntimeEnvironment.getApplication());
        // A vsync sampled 1.5 frames (25 ms) in: the half-frame phase moves the grid origin one
        // vsync later, to 41,666,666 ns.
        VSyncSampler.getInstance().sampledVsyncTimeNs = 25_000_000L;
        try {
            // Decoded at 27 ms, the next vsync is that origin; the release is 80% of a vsync before it.
            assertEquals(41_666_666L - 13_333_332L, helper.adjustReleaseTime_v1(0, 0, 27_000_000L, 0));
        } finally {
            VSyncSampler.getInstance().sampledVsyncTimeNs = 0;
        }
    }
}
