/*
 * Posts a launch-over report if a configured time passes before the timer is released.
 * startInitAsync runs on a background executor: it reads the timeout from config, stores it in the
 * data-center settings, then registers a timer under a fixed tag with the timeout manager. release
 * cancels the timer by that same tag. The double-checked singleton holds the timeout value that
 * loading writes and starting reads.
 */
package com.draletro.core.helper;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.GlobalData;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.play.utils.ExecutorProvider;

public class StartOverTimer {

    public static String helperTag = "MiguStartOverTimeHelper";
    public static String timerTag = "MiguStartOverTimer";
    /**
     * Zero until loadTimeout runs; zero or a negative value means startTimer registers nothing.
     */
    private int timeoutMs = 0;
    private static volatile StartOverTimer instance = null;

    private StartOverTimer() {
    }

    public static StartOverTimer getInstance() {
        if (instance == null) {
            synchronized (StartOverTimer.class) {
                if (instance == null) {
                    instance = new StartOverTimer();
                }
            }
        }
        return instance;
    }

    private void loadTimeout() {
        timeoutMs = ConfigReader.getInt(GlobalData.getAppContext(), "key_miguStartOvertime");
        DataCenter.getInstance().getSettings().setMiguStartOvertime(timeoutMs);
        VIULogger.water(VIULogger.WATER, helperTag, "initSDK initData: timeoutMs = " + timeoutMs);
    }

    private void cancelTimer() {
        TimeoutManager.getInstance().unregister(timerTag);
    }

    /**
     * Unregisters the fixed tag first, so a repeated start replaces the earlier timer instead of
     * adding a second one.
     */
    private synchronized void startTimer() {
        cancelTimer();
        VIULogger.water(VIULogger.WATER, helperTag, "initSDK start: timeoutMs = " + timeoutMs);
        if (timeoutMs > 0) {
            TimeoutManager.getInstance().register(timerTag, timeoutMs, 0, new TimeoutCallback() {
                @Override
                public void onTimeout(String tag, long timeoutMs) {
                    // The timeoutMs logged and reported here is the callback's parameter, which
                    // shadows the field.
                    VIULogger.water(VIULogger.WATER, helperTag, "timer onTimeout: timeoutMs = " + timeoutMs);
                    AppReportDispatcher.getInstance()
                            .postReport(ReportCode.CODE_START_STREAM_LAUNCH_GAME_OVER, "MiguStartOverTimer timeoutMs: " + timeoutMs);
                }
            });
        }
    }

    /**
     * The tag argument is only logged; the timer cancelled is always the one under timerTag.
     */
    public void release(String tag) {
        synchronized (StartOverTimer.class) {
            if (instance != null) {
                cancelTimer();
                VIULogger.water(VIULogger.WATER, helperTag, "release: tag = " + tag);
            }
        }
    }

    /**
     * Returns at once. Loading and starting then run in that order on the executor, so startTimer
     * uses the value just read.
     */
    public synchronized void startInitAsync() {
        VIULogger.water(VIULogger.WATER, helperTag, "initSDK syncStart()");
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadTimeout();
                startTimer();
            }
        });
    }
}
