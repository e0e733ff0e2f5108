/*
 * Runs one RTT pinger against the session's current dial point and feeds each outcome into the
 * quality report collector. The constructor builds the pinger once from
 * PingUrlUtils.currentPingNode(). onStart starts it at most once per started period and attaches
 * the callback. onStop stops and drops the pinger, then clears the singleton, so the next
 * getInstance() builds a new pinger for whichever dial point is current at that time. A result
 * sets RTT state (1, 0) and the rounded RTT; a timeout or error sets (1, 1) and 999.
 */
package com.draletro.play.areaping_socket;

import android.os.Handler;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.qualityReport.QualityReportManager;

public class AreaActualSocketPing {

    private boolean started;
    private Handler handler;
    private WebSocketPinger pinger;
    private static AreaActualSocketPing instance;

    /**
     * Lazily creates the shared instance. After onStop has cleared it, the next call constructs a
     * new object and therefore a new pinger.
     */
    public static AreaActualSocketPing getInstance() {
        if (instance == null) {
            synchronized (AreaActualSocketPing.class) {
                if (instance == null) {
                    instance = new AreaActualSocketPing();
                }
            }
        }
        return instance;
    }

    private AreaActualSocketPing() {
        // With no dial point in the session, pinger stays null and startPing only logs and
        // returns.
        com.draletro.play.areaping.IPNode node = PingUrlUtils.currentPingNode();
        if (node != null) {
            pinger = IPRTTSocketPingFactory.create(node, "area_rtt");
        }
        handler = new Handler();
    }

    private void stopPing() {
        if (pinger != null) {
            pinger.stop();
            // Once pinger is cleared, a later onStart on this same object only logs. Only a new
            // instance from getInstance() can ping again.
            pinger = null;
        }
    }

    private void startPing() {
        final String TAG = "IPRTTSocketPing222";
        VIULogger.water(android.util.Log.DEBUG, TAG, this + ": --------------start AreaActualSocketSinglePing");
        if (pinger == null) {
            VIULogger.water(android.util.Log.DEBUG, TAG, this + ": --------------start AreaActualSocketSinglePing null, return !");
            return;
        }
        pinger.start();
        pinger.setCallback(new com.draletro.play.areaping_socket.WebSocketPinger.PingCallback() {
            @Override
            public void onPingResult(String from, long timeToken) {
                QualityReportManager.getInstance().getCollector().setRttState(1, 0);
                QualityReportManager.getInstance().getCollector().setAreaRtt(Math.round(timeToken));
                VIULogger.water(android.util.Log.DEBUG, from, "AreaActualSocketSinglePing ping timeToken: " + timeToken);
            }

            @Override
            public void onPingTimeout(String tag, long timeToken, long timeout) {
                QualityReportManager.getInstance().getCollector().setRttState(1, 1);
                // 999 is reported in place of a measured RTT whenever no valid measurement
                // arrived.
                QualityReportManager.getInstance().getCollector().setAreaRtt(999);
                VIULogger.water(android.util.Log.DEBUG, tag, "AreaActualSocketSinglePing timeToken: " + timeToken + "> timeOut " + timeout);
            }

            @Override
            public void onPingError(String tag, String errorMsg) {
                QualityReportManager.getInstance().getCollector().setRttState(1, 1);
                QualityReportManager.getInstance().getCollector().setAreaRtt(999);
                VIULogger.water(android.util.Log.DEBUG, tag, "AreaActualSocketSinglePing error msg:" + errorMsg);
            }
        });
    }

    public void onStart() {
        final String TAG = "AreaActualSocketSinglePing";
        VIULogger.water(android.util.Log.DEBUG, TAG, "onStart..");
        // A repeated onStart while started does not start the pinger or attach the callback a
        // second time.
        if (!started) {
            started = true;
            startPing();
        }
    }

    public void onStop() {
        final String TAG = "AreaActualSocketSinglePing";
        VIULogger.water(android.util.Log.DEBUG, TAG, "onStop..");
        started = false;
        stopPing();
        // Clearing the singleton makes callers fetch a new instance with a newly created pinger.
        instance = null;
    }

}
