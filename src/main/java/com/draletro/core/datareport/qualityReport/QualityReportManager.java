/*
 * Runs the lifecycle of quality reporting around one QualityCollector held in a lazily created
 * singleton. init() must come first: it replaces the collector, schedules the config download and
 * initialises QualityReportSender. start() checks the config, starts the collector and registers a
 * repeating timeout that calls resetCollectors. stop() and release() clear the started and
 * initialized flags.
 */
package com.draletro.core.datareport.qualityReport;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutManager;

public class  QualityReportManager {

    private static volatile QualityReportManager instance;

    QualityCollector collector;

    public static  QualityReportManager getInstance() {
        if (instance == null) {
            synchronized (QualityReportManager.class) {
                if (instance == null) {
                    VIULogger.water(VIULogger.DEBUG, "QualityReportManager", "new QualityReportManager");
                    instance = new QualityReportManager();
                }
            }
        }

        return instance;
    }
    public QualityReportManager(){
        collector = new QualityCollector();
    }

    boolean initialized = false;
    boolean started = false;

    public QualityCollector getCollector() {

        return collector;
    }
    /**
     * Builds a fresh collector and discards whatever the previous one gathered. scheduleUpdate
     * creates a Handler, so this must run on a thread with a Looper, and the config arrives
     * asynchronously after this returns.
     */
    public synchronized void init() {
        initialized = true;
        VIULogger.water(VIULogger.DEBUG,"QualityReportManager", "init success, EnabledSystem:" + true);
        collector = new QualityCollector();
        QualityReportConfigCenter.getInstance().scheduleUpdate();
        QualityReportSender.getInstance().init();

    }
    public  synchronized void  start() {
        // checkPermit runs before the initialized check, so it happens even when start then bails
        // out.
        QualityReportConfigCenter.getInstance().getConfigInfo().checkPermit();
        if (!initialized) {
            VIULogger.water(VIULogger.ERROR,"QualityReportManager", "start fail, system not init");
            return;
        }
        // This can still read the default config if the download scheduled by init has not
        // completed.
        if (!QualityReportConfigCenter.getInstance().getConfigInfo().isEnabledSystem()) {
            VIULogger.water(VIULogger.WATER,"QualityReportManager", "start fail, system not enabled");
            return;
        }
        started = true;
        VIULogger.water(VIULogger.WATER,"QualityReportManager", "start success");
        collector.start();
        // stop does not unregister this timeout, so the started check below turns later firings
        // into no-ops.
        TimeoutManager.getInstance().register("QualityReportManager", 20, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String name, long elapsed) {
                if (!started) {
                    return;
                }
                collector.resetCollectors();
            }
        });

    }
    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        VIULogger.water(VIULogger.WATER,"QualityReportManager", "stop");
        collector.stop();
    }

    /**
     * Only clears initialized, so a running collector keeps going until stop is called, and start
     * refuses until init runs again.
     */
    public synchronized void release() {
        QualityReportConfigCenter.getInstance().onInit();
        initialized = false;
    }
}
