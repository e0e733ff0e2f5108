package com.draletro.lpestimate.network.speed_adjuster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.draletro.core.datacenter.GlobalData;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.NetworkChangeEvent;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.play.api.network.IDownloadLimitListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The download limit state machine: each tick of the adjuster's own timer raises, steps down or
 * cuts the limit from the RTT (against a base of 25 ms here: the reported samples average below
 * it) and the worst recent loss. A tick handles the RTT that was latest when it was queued, at
 * the tick before.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadAdjusterTest {
    private final List<Bundle> adjusts = new ArrayList<>();
    private DownloadAdjuster adjuster;

    @Before
    public void setUp() {
        GlobalData.setAppContext(RuntimeEnvironment.getApplication());
        adjuster = new DownloadAdjuster(new DownloadAdjuster.AdjusterCallback() {
            @Override
            public int getRealSpeedInKbps() {
                return 0;
            }

            @Override
            public void onAdjust(Bundle params) {
                adjusts.add(params);
            }
        });
        AdjustStrategy strategy = new AdjustStrategy();
        strategy.setStepKbps(400);
        strategy.setDecreaseRatio(0.5);
        strategy.setMiddleRatio(1.3);   // 32.5 ms
        strategy.setHighRatio(1.7);     // 42.5 ms
        strategy.setUltraRatio(3.0);    // 75 ms
        strategy.setLossThreshold(1);
        strategy.setUltraLossThreshold(5);
        strategy.setInitialLimit(2000);
        strategy.setMinLimit(400);
        for (int i = 0; i < 15; i++) {
            adjuster.reportRtt(10, 0);
        }
        adjuster.reportRtt(20, 0);       // queued with the first tick
        adjuster.start(strategy);
    }

    @After
    public void tearDown() {
        adjuster.release2();
    }

    /** Reports rtt (handled by the tick after this one) and runs the adjuster's next tick. */
    private Bundle reportAndTick(int rtt) {
        adjuster.reportRtt(rtt, 0);
        Looper adjustLooper = null;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("adjust".equals(looper.getThread().getName())) {
                adjustLooper = looper;
            }
        }
        assertNotNull(adjustLooper);
        int before = adjusts.size();
        while (adjusts.size() == before) {
            shadowOf(adjustLooper).runToNextTask();
        }
        return adjusts.get(adjusts.size() - 1);
    }

    private static void assertStep(Bundle params, int state, int limit) {
        assertEquals("state", state, params.getInt("state"));
        assertEquals("limit", limit, params.getInt("LimitKbps"));
    }

    @Test
    public void limitStepsWithRttAndLoss() {
        assertStep(reportAndTick(50), 1, 2400);   // 20, low while the limit is used: one step up
        assertStep(reportAndTick(50), 0, 2000);   // 50, above the high ratio: one step down, then hold
        assertStep(reportAndTick(20), -1, 1000);  // 50, still high while holding: cut by the ratio
        assertStep(reportAndTick(80), 1, 1400);   // 20, below the middle ratio: climb again
        assertStep(reportAndTick(20), -1, 700);   // 80, above the ultra ratio: cut at once
        assertStep(reportAndTick(20), 1, 1100);   // 20

        adjuster.addLossSample(2);                // loss at the threshold counts like a high RTT
        Bundle lossy = reportAndTick(80);         // 20
        assertStep(lossy, 0, 700);
        assertEquals(2, lossy.getInt("Loss"));

        assertStep(reportAndTick(20), -1, 400);   // 80: 350 is below the floor
    }

    @Test
    public void pausedAdjusterReportsNoLimit() {
        adjuster.pause();
        assertNull(reportAndTick(20));
        adjuster.resume();
        assertStep(reportAndTick(20), 1, 2400);
    }

    /** Releasing the helper tells its listener that the limit is lifted. */
    @Test
    public void helperReleaseLiftsTheLimit() {
        List<Integer> limits = new ArrayList<>();
        SpeedAdjusterHelper helper = SpeedAdjusterHelper.getInstance();
        helper.setLimitListener(new IDownloadLimitListener() {
            @Override
            public void onLimitUpdate(int limitKbps, Bundle extra) {
                limits.add(limitKbps);
            }

            @Override
            public int getRealSpeedInKbps() {
                return 0;
            }
        });
        helper.release();
        assertEquals(Collections.singletonList(-1), limits);
    }

    /** A released helper no longer restarts its adjuster (a new "adjust" thread) on a network change. */
    @Test
    public void releasedHelperIgnoresNetworkChanges() throws InterruptedException {
        SpeedAdjusterHelper.getInstance().release();
        Set<Thread> before = adjustThreads();
        EventBusManager.getInstance().post(new NetworkChangeEvent(NetworkConfig.NetworkType.NETWORK_WIFI));
        Set<Thread> started = adjustThreads();
        started.removeAll(before);
        for (Thread thread : started) {
            ((HandlerThread) thread).quit();
            thread.join();
        }
        assertEquals(Collections.emptySet(), started);
    }

    private static Set<Thread> adjustThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("adjust".equals(thread.getName())) {
                threads.add(thread);
            }
        }
        return threads;
    }
}
