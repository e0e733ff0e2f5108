package com.draletro.lpestimate.network.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PingTesterTest {

    /** A ping that cannot run still ends the ping step, with every request lost. */
    @Test
    public void failedPingFinishesWithAllLost() throws Exception {
        // Starts at -1 so a callback that never sets it fails the check.
        final float[] loss = {-1};
        final CountDownLatch finished = new CountDownLatch(1);
        // A NUL in the host makes the ping process fail to start.
        PingTester.getInstance().start("no\0host", new PingTester.PingListener() {
            @Override
            public void onPingFinished(float lossRate, float jitterMs, float latencyMs) {
                loss[0] = lossRate;
                finished.countDown();
            }

            @Override
            public void onPingProgress(int index, float jitterMs, float percent) {
            }
        });
        // The result comes from another thread; the wait is bounded at 10 s.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // The loss rate is a percentage, so 100 means every request was lost.
        assertEquals(100f, loss[0], 0);
    }
}
