/*
 * Base class for a retry schedule that calls the subclass's attemptReconnect on a timer.
 * onNetworkClosed starts the schedule unless a timer is already running. onNetworkConnected
 * cancels it and subscribes to network-change events, and any event other than NETWORK_NONE
 * restarts it from the first delay. Each tick raises retryCount and re-arms the timer before
 * calling attemptReconnect. The enabled flag gates every public entry point.
 */
package com.draletro.player.network.logic;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.NetworkChangeEvent;
import com.draletro.core.network.api.NetworkConfig;

import org.greenrobot.eventbus.Subscribe;

public abstract class LsReconnect {
    /**
     * When false, every public method returns immediately without touching timers or
     * subscriptions.
     */
    boolean enabled = true;

    /**
     * Index into RECONNECT_PERIODS. It is reset to 0 by startReconnect and incremented on each
     * timer tick.
     */
    int retryCount = 0;

    public void onNetworkClosed() {
        if (!enabled) {
            return;
        }
        // A running timer means a schedule is already active, so a repeated close does not reset
        // the backoff to the first delay.
        if (isReconnectTimerRunning()) {
            return;
        }
        VIULogger.water(VIULogger.DEBUG, "LsReconnect", 0, "API-> onNetworkClosed()");
        startReconnect();
    }

    public void onNetworkConnected() {
        if (!enabled) {
            return;
        }
        VIULogger.water(VIULogger.DEBUG, "LsReconnect", 0, "API-> onNetworkConnected()");
        // The subscription is added on each connect and removed only in finishReconnect.
        EventBusManager.getInstance().register(NetworkChangeEvent.class, this);
        cancelReconnectTimer();
    }

    @Subscribe
    public void onEvent(final NetworkChangeEvent event) {
        if (!enabled) {
            return;
        }
        // Any real network type restarts the schedule with retryCount 0, replacing whatever timer
        // was running.
        if (event.networkType == NetworkConfig.NetworkType.NETWORK_NONE) {
            return;
        }
        VIULogger.water(VIULogger.WATER, "LsReconnect", "CB-> onNetworkChanged(),state:" + event.networkType);
        startReconnect();
    }

    public void stopReconnect() {
        if (!enabled) {
            return;
        }
        finishReconnect();
    }

    void startReconnect() {
        retryCount = 0;
        VIULogger.water(VIULogger.SERVER, "LsReconnect", 0, "API-> start reconnect");
        scheduleReconnectTimer();
    }


    String getReconnectTimerKey() {
        // The runtime class name is part of the key, so different subclasses get separate timers
        // while instances of the same subclass share one.
        return TimeoutKeys.buildKey(this.getClass().getName() + "LsReconnect");
    }

    boolean isReconnectTimerRunning() {
        return TimeoutManager.getInstance().isRegistered(getReconnectTimerKey());
    }


    void scheduleReconnectTimer() {
        // Unregistering first ensures each instance's key has at most one pending timer.
        cancelReconnectTimer();
        long period = getReconnectDelayMillis();
        VIULogger.water(VIULogger.DEBUG, "LsReconnect", 0, String.format("startReconnectTimer(), count:%d,period:%d", retryCount, period));
        TimeoutManager.getInstance().register(getReconnectTimerKey(), period, new TimeoutCallback() {
            @Override
            public void onTimeout(String identifier, long interval) {
                // The count is raised before rescheduling, so the next delay uses the next period.
                // The next tick is already armed when attemptReconnect runs.
                retryCount++;
                scheduleReconnectTimer();
                attemptReconnect();
            }
        });
    }

    private void cancelReconnectTimer() {
        TimeoutManager.getInstance().unregister(getReconnectTimerKey());
    }

    /**
     * 结束重连
     */
    void finishReconnect() {
        VIULogger.water(VIULogger.SERVER, "LsReconnect", 0, "API-> end reconnect");
        // Cancels the timer and drops the event subscription, so neither a pending tick nor a
        // network change restarts the schedule.
        cancelReconnectTimer();
        EventBusManager.getInstance().unregister(NetworkChangeEvent.class, this);
    }

    /**
     * 子类必须实现重连
     */
    public abstract void attemptReconnect();

    long getReconnectDelayMillis() {
        int count = retryCount;
        // The index is clamped to the last entry. With 3 periods, counts 0 to 2 use entries 0 to 2
        // and count 5 uses entry 2. A period of 5 then yields 5000.
        long period = NetworkConfig.RECONNECT_PERIODS[count < NetworkConfig.RECONNECT_PERIODS.length ? count : NetworkConfig.RECONNECT_PERIODS.length - 1];
        return period * 1000;
    }

}
