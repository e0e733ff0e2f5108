/*
 * Pings other areas' dial points one at a time and records each outcome as the multi-area RTT.
 * onStart builds a queue of pingers from the given dial points, skipping any whose RTT URL equals
 * the current session's. The first time it runs, it starts the queue head. startNextPing stops the
 * running pinger and starts the next one in dial point order; it is public, so advancing is driven
 * from outside. onStop stops only the running pinger. A result reports the rounded RTT, and a
 * timeout or error reports 999.
 */
package com.draletro.play.areaping_socket;

import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.core.datacenter.entity.AreaAccessInfo;
import com.draletro.core.datacenter.entity.DialPointEntity;
import com.draletro.play.areaping.IPNode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MultiAreaPingManager {

    private boolean started;
    private LinkedList<WebSocketPinger> pendingPings;
    private WebSocketPinger currentPing;
    private static MultiAreaPingManager instance;

    /**
     * Returns null when the session has no dial point. TextUtils.equals then matches only entries
     * whose URL is also null, and nodeFromDialPoint drops those anyway.
     */
    private static String getCurrentUrl() {
        AreaAccessInfo.BodyBean.DialPoint dialPoint = DataCenter.getInstance().getLsSession().getDialPoint();
        if (dialPoint != null) {
            return dialPoint.getRtt_ws_url();
        }
        return null;
    }

    public static MultiAreaPingManager getInstance() {
        if (instance == null) {
            synchronized (MultiAreaPingManager.class) {
                if (instance == null) {
                    instance = new MultiAreaPingManager();
                }
            }
        }
        return instance;
    }

    private MultiAreaPingManager() {
    }

    private void stopCurrentPing() {
        if (currentPing != null) {
            currentPing.stop();
        }
    }

    private LinkedList<WebSocketPinger> buildPings(List<DialPointEntity.BodyBean.DialPointsBean> dialPoints) {
        String url = getCurrentUrl();
        LinkedList<WebSocketPinger> pings = new LinkedList<>();
        if (dialPoints != null) {
            for (int i = 0; i < dialPoints.size(); i++) {
                DialPointEntity.BodyBean.DialPointsBean dialPoint = dialPoints.get(i);
                VIULogger.water(android.util.Log.DEBUG, "MultiAreaSocketPing", i + ": url = " + dialPoint.getRttWsUrl());
                // Skips the area already being measured by the single-area pingers.
                if (TextUtils.equals(url, dialPoint.getRttWsUrl())) {
                    continue;
                }
                // nodeFromDialPoint returns null for a null entry or an empty URL, so such entries
                // add no pinger.
                IPNode node = PingUrlUtils.nodeFromDialPoint(dialPoint);
                if (node != null) {
                    WebSocketPinger multiAreaPing = IPRTTSocketPingFactory.create(node, "muti_area_rtt");
                    if (multiAreaPing != null) {
                        // Each queued pinger ticks every 500 ms instead of its default 100 ms.
                        multiAreaPing.setPingInterval(500);
                        pings.add(multiAreaPing);
                    }
                }
            }
        }
        return pings;
    }

    /**
     * Applies the same current-URL filter as buildPings but returns the entries themselves. Null
     * or empty input is returned as the same reference; otherwise a new list comes back. Example:
     * URLs A, B, C with current URL B give [A, C].
     */
    public static List<DialPointEntity.BodyBean.DialPointsBean> filterOutCurrent(List<DialPointEntity.BodyBean.DialPointsBean> dialPoints) {
        if (dialPoints == null || dialPoints.isEmpty()) {
            return dialPoints;
        }
        List<DialPointEntity.BodyBean.DialPointsBean> runningPoints = new ArrayList<>();
        int dSize = dialPoints.size();
        String curUrl = getCurrentUrl();
        for (int i = 0; i < dSize; i++) {
            DialPointEntity.BodyBean.DialPointsBean dialPoint = dialPoints.get(i);
            if (TextUtils.equals(curUrl, dialPoint.getRttWsUrl())) {
                continue;
            }
            runningPoints.add(dialPoint);
        }
        return runningPoints;
    }

    public void onStart(List<DialPointEntity.BodyBean.DialPointsBean> dialPoints) {
        // The queue is replaced on every call, even while started. A second onStart therefore
        // swaps the queue without restarting, and the running pinger continues until
        // startNextPing.
        pendingPings = buildPings(dialPoints);
        final String TAG = "MultiAreaSocketPing";
        VIULogger.water(android.util.Log.DEBUG, TAG, "onStart..");
        if (!started) {
            started = true;
            startNextPing();
        }
    }

    private void startPing(WebSocketPinger ping) {
        // Recorded before starting so that startNextPing and onStop can stop this pinger later.
        currentPing = ping;

        final String TAG = "MultiAreaSocketPing";
        VIULogger.water(VIULogger.WATER, TAG, "startIpPings, ping: " + ping.getNode().getUrl());

        ping.start();
        ping.setCallback(new WebSocketPinger.PingCallback() {
            @Override
            public void onPingResult(String from, long timeToken) {
                VIULogger.water(android.util.Log.DEBUG, from, "MultiAreaSocketPing ping timeToken:" + timeToken);
                QualityReportManager.getInstance().getCollector().setMultiAreaRtt(Math.round(timeToken));
            }

            @Override
            public void onPingTimeout(String tag, long timeToken, long timeOut) {
                VIULogger.water(android.util.Log.DEBUG, tag, "MultiAreaSocketPing timeToken: " + timeToken + "> timeOut " + timeOut);
                QualityReportManager.getInstance().getCollector().setMultiAreaRtt(999);
            }

            @Override
            public void onPingError(String tag, String errorMsg) {
                VIULogger.water(android.util.Log.DEBUG, tag, "MultiAreaSocketPing error msg:" + errorMsg);
                QualityReportManager.getInstance().getCollector().setMultiAreaRtt(999);
            }
        });
    }

    public void onStop() {
        final String TAG = "MultiAreaSocketPing";
        VIULogger.water(android.util.Log.DEBUG, TAG, "onStop..");
        started = false;
        // Leaves pendingPings in place; a later onStart rebuilds it regardless.
        stopCurrentPing();
    }

    public WebSocketPinger getCurrentPing() {
        return currentPing;
    }

    /**
     * pendingPings is only assigned in onStart, so that must run first. The running pinger is
     * stopped even when the queue is empty, which leaves nothing running while currentPing still
     * refers to the stopped pinger.
     */
    public void startNextPing() {
        if (currentPing != null) {
            currentPing.stop();
        }
        if (pendingPings.size() == 0) {
            return;
        }
        // pop takes the head, so pingers run in dial point order.
        startPing(pendingPings.pop());
    }
}
