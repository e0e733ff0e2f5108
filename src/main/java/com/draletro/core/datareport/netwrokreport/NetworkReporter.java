/*
 * Keeps the latest network delay and packet loss, passes each delay update to the app listeners,
 * and during play adds timed snapshots that go out as one report on release. createInstance
 * registers for GameStateEvent and NetStatusEvent. A playing state registers a TimeoutManager
 * timer whose callback appends a timestamped delay and loss entry to lossDebugBuffer.
 * releaseInstance unregisters the instance and calls stopLossCollect, which removes the timer and
 * posts any buffered text as CODE_DELAY_LOSS_REPORT. The collecting flag makes each start and stop
 * take effect only once per change.
 */
package com.draletro.core.datareport.netwrokreport;

import com.draletro.core.api.NetStatusInfo;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.GameStateEvent;
import com.draletro.core.eventsystem.NetStatusEvent;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;

public class NetworkReporter {
    private static NetworkReporter instance;
    NetStatusInfo netStatus = new NetStatusInfo();
    /**
     * Two minutes, 120000 ms, between snapshots.
     */
    public long lossIntervalMs = 1000 * 60 * 2;
    private StringBuilder lossDebugBuffer = new StringBuilder();
    private final Object bufferLock = new Object();
    private AtomicBoolean collecting = new AtomicBoolean(false);

    public static void createInstance() {
        if (instance == null) {
            VIULogger.water(VIULogger.DEBUG, "NetworkReport", "API-> createInstance");
            instance = new NetworkReporter();
            EventBusManager.getInstance().register(GameStateEvent.class, instance);
            EventBusManager.getInstance().register(NetStatusEvent.class, instance);
        }
    }

    public static void releaseInstance() {
        if (instance != null) {
            VIULogger.water(VIULogger.DEBUG, "NetworkReport", "API-> releaseInstance");
            EventBusManager.getInstance().unregister(GameStateEvent.class, instance);
            EventBusManager.getInstance().unregister(NetStatusEvent.class, instance);
            instance.stopLossCollect();
            instance = null;
        }
    }

    private void stopLossCollect() {
        // Only the call that changes the flag from true to false removes the timer and posts, so
        // repeated stops do nothing.
        if (collecting.compareAndSet(true, false)) {
            TimeoutManager.getInstance().unregister(getLossTimerTag());
            // Takes the same lock as the timer callback, so the buffer is not appended while it is
            // being read.
            synchronized (bufferLock) {
                if (lossDebugBuffer.length() > 0) {
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_DELAY_LOSS_REPORT, SystemUtils.cleanString(lossDebugBuffer.toString()));
                }
            }
        }
    }

    private void startLossCollect() {
        if (collecting.compareAndSet(false, true)) {
            // The key from getLossTimerTag must match the one used in stopLossCollect, or the
            // timer would not be removed.
            TimeoutManager.getInstance().register(getLossTimerTag(), lossIntervalMs, -1, new TimeoutCallback() {
                @Override
                public void onTimeout(String key, long elapsedMs) {
                    Date date = new Date();
                    SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    String timestamp = formater.format(date);
                    // Checked again inside the callback so a snapshot is not added after
                    // collection has stopped.
                    if (collecting.get()) {
                        synchronized (bufferLock) {
                            if (lossDebugBuffer.length() > 0) {
                                // Entries are separated by single spaces.
                                lossDebugBuffer.append(" ");
                            }

                            lossDebugBuffer.append(timestamp).append(" 延迟: ").append(netStatus.delay).append("ms").append(" , 丢包率: ").append(netStatus.packectLossRate).append("%%");
                        }
                    }
                }
            });
        }
    }

    /**
     * Built from the class name, so register and unregister produce the same key.
     */
    String getLossTimerTag(){
        return TimeoutKeys.buildKey(getClass().getName() + "LossDelay");
    }

    @Subscribe
    public void onEvent(GameStateEvent evt) {
        if (evt.status == GameStatus.playing) {
            startLossCollect();
        }
    }

    @Subscribe
    public void onEvent(NetStatusEvent event) {
        // A negative value leaves the stored field unchanged; loss updates alone don't notify
        // listeners.
        if (event.packetLossRate >= 0) {
            netStatus.packectLossRate = event.packetLossRate;
        }

        if (event.delay >= 0) {
            // Delay is capped at 499, so an event with 650 stores 499 before listeners are
            // notified.
            netStatus.delay = Math.min(event.delay, 499);
            APPListenerHelper.getInstance().dispatchOnPlayNetStatusListener(netStatus);
        }
    }
}
