package com.draletro.core.common.timeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The keyed countdowns the flow's connect, first-frame and reconnect timeouts rest on: repeat 0
 * fires once, a positive repeat that many times, -1 until unregistered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeoutManagerTest {

    private final TimeoutManager manager = new TimeoutManager();

    @After
    public void tearDown() {
        // Clears every entry, so no countdown outlives the test.
        manager.clearTimers();
    }

    private TimeoutCallback counter(final AtomicInteger count) {
        return new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long time) {
                count.incrementAndGet();
            }
        };
    }

    @Test
    public void repeatCountDecidesHowOftenAnEntryFires() throws Exception {
        AtomicInteger once = new AtomicInteger();
        AtomicInteger twice = new AtomicInteger();
        AtomicInteger endless = new AtomicInteger();
        // With no repeat count the entry fires once.
        manager.register("once", 100, counter(once));
        manager.register("twice", 100, 2, counter(twice));
        manager.register("endless", 100, -1, counter(endless));

        // 900 ms covers once at 100 ms and twice at 200 ms. The endless entry could fire about
        // eight times, and checking for at least four leaves room for slow scheduling.
        Thread.sleep(900);

        assertEquals(1, once.get());
        assertFalse(manager.isRegistered("once"));
        assertEquals(2, twice.get());
        assertFalse(manager.isRegistered("twice"));
        assertTrue(endless.get() >= 4);
        assertTrue(manager.isRegistered("endless"));

        manager.unregister("endless");
        // a tick posted just before unregister may still run its callback
        Thread.sleep(50);
        int fired = endless.get();
        Thread.sleep(400);
        assertEquals(fired, endless.get());
    }

    @Test
    public void reRegisteringRestartsTheCountdown() throws Exception {
        AtomicInteger count = new AtomicInteger();
        manager.register("key", 400, counter(count));
        Thread.sleep(250);
        // Re-registering at 250 ms moves the firing from 400 to 650 ms, so the checks at 500 and
        // 900 ms fall on either side of it.
        manager.register("key", 400, counter(count));
        Thread.sleep(250);
        assertEquals("restarted countdown has not run out yet", 0, count.get());
        Thread.sleep(400);
        assertEquals(1, count.get());
    }
}
