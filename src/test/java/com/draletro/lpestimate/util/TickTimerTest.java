package com.draletro.lpestimate.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TickTimerTest {

    /** A timer started again from onFinish ticks again. */
    @Test
    public void restartFromFinishTicks() {
        List<Integer> ticks = new ArrayList<>();
        TickTimer timer = new TickTimer(1, 0);
        timer.start(new TickTimer.TickListener() {
            private boolean restarted;

            @Override
            public void onTick(int i) {
                ticks.add(i);
            }

            @Override
            public void onFinish() {
                if (!restarted) {
                    restarted = true;
                    timer.start(this);
                }
            }
        });
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(0, 0), ticks);
    }
}
