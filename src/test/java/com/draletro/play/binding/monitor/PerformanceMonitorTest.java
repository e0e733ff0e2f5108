package com.draletro.play.binding.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.draletro.core.datacenter.DataCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The figures a snapshot publishes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PerformanceMonitorTest {

    @Test
    public void snapshotPublishesTheReportedDropCount() {
        PerformanceMonitor monitor = new PerformanceMonitor(RuntimeEnvironment.getApplication(), 1000);
        for (int i = 1; i <= 3; i++) {
            monitor.onFrameReceived(i, 1000);
            ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        }
        monitor.recordDrop(2);
        assertTrue(monitor.getSnapshot().bitrate > 0);
        assertEquals(2, DataCenter.getInstance().getStreamState().dropCount);
    }

    @Test
    public void renderTimeOfFiveSecondsIsNotAveraged() {
        PerformanceMonitor monitor = new PerformanceMonitor(RuntimeEnvironment.getApplication(), 1000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        long nowMs = SystemClock.elapsedRealtime();
        monitor.markRenderStart((nowMs - 20) * 1000);
        monitor.recordRenderTime((nowMs - 20) * 1000, nowMs * 1_000_000);
        monitor.markRenderStart((nowMs - 5000) * 1000);
        monitor.recordRenderTime((nowMs - 5000) * 1000, nowMs * 1_000_000);
        assertEquals(20f, monitor.getSnapshot().renderPeak, 0f);
    }
}
