package com.draletro.core.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.draletro.core.controlstreamer.ControlStreamerManager;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.play.binding.monitor.StreamMonitor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The time-sync probes behind the QoS report's RTT and loss rate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RttEstimatorTest {

    @After
    public void tearDown() {
        RttEstimator.getInstance().stop();
    }

    private static Looper probeLooper() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("RTTEstimator thread".equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
                return looper;
            }
        }
        throw new AssertionError("no probe thread");
    }

    @Test
    public void replyToAProbeIsCountedAsItsRoundTrip() {
        StreamMonitor.getInstance().init(RuntimeEnvironment.getApplication());
        RttEstimator estimator = RttEstimator.getInstance();
        estimator.init(3000, 1000, 0.99f);
        long sentMs = SystemClock.elapsedRealtime();
        estimator.start();
        shadowOf(probeLooper()).idle();

        // the server echoes the probe 40 ms later
        ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        ControlStreamerManager.getInstance().getHub().onPacket(PacketCreator.createTimeSync(sentMs), 0);
        shadowOf(probeLooper()).idle();

        RttEstimator.Estimate estimate = estimator.estimate();
        assertEquals(40, estimate.rttMs);
        assertEquals(0, estimate.lossRate);
    }
}
