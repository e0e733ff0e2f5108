package com.draletro.core.network.logic.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draletro.core.network.api.NetworkConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reconnect delays grow along the table and stay at its last entry; a close starts one timer, a
 * connect ends it, and a disabled manager does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectManagerTest {
    /**
     * Nothing happens when the timer fires, so the tests observe only the manager's own state.
     */
    private final ReconnectManager manager = new ReconnectManager(NetworkConfig.ChannelType.ACC) {
        @Override
        public void onReconnectRequest() {
        }
    };

    /**
     * Stops any timer still running so it does not outlive the test.
     */
    @After
    public void tearDown() {
        manager.stopReconnect();
    }

    @Test
    public void delayGrowsAndStaysAtTheLastStep() {
        int[] periods = NetworkConfig.RECONNECT_PERIODS;
        manager.reconnectCount = 0;
        // The table holds seconds and the delay is returned in milliseconds, indexed by
        // reconnectCount.
        assertEquals(periods[0] * 1000L, manager.getReconnectDelay());
        manager.reconnectCount = 2;
        assertEquals(periods[2] * 1000L, manager.getReconnectDelay());
        // A count past the end of the table stays at its last entry instead of running out of
        // bounds.
        manager.reconnectCount = periods.length + 5;
        assertEquals(periods[periods.length - 1] * 1000L, manager.getReconnectDelay());
    }

    @Test
    public void closeStartsTimerAndConnectEndsIt() {
        manager.onNetworkClosed();
        assertTrue(manager.isReconnectRunning());
        assertEquals(0, manager.reconnectCount);

        manager.onNetworkConnected(System.currentTimeMillis());
        assertFalse(manager.isReconnectRunning());

        // Once disabled, neither a close nor a failed connect starts the timer.
        manager.setReconnectEnabled(false);
        manager.onNetworkClosed();
        manager.onNetworkConnectFail();
        assertFalse(manager.isReconnectRunning());
    }
}
