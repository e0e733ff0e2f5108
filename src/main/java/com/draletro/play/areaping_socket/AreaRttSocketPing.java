/*
 * Keeps one pinger to the session's current dial point and starts or stops it through onStart and
 * onStop. No callback is attached here, so outcomes are not forwarded beyond the pinger's own
 * logging. Unlike the actual-area variant, onStop keeps both the singleton and its pinger, so the
 * same pinger is restarted on the next onStart.
 */
package com.draletro.play.areaping_socket;

import android.content.Context;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;

public class AreaRttSocketPing {

    private boolean started;
    String context;
    private WebSocketPinger pinger;
    private static AreaRttSocketPing instance;

    public static AreaRttSocketPing getInstance() {
        if (instance == null) {
            synchronized (AreaRttSocketPing.class) {
                if (instance == null) {
                    instance = new AreaRttSocketPing();
                }
            }
        }
        return instance;
    }

    private AreaRttSocketPing() {
        com.draletro.play.areaping.IPNode node = PingUrlUtils.currentPingNode();
        if (node != null) {
            // The empty label gives the pinger the tag "IPRTT_".
            pinger = IPRTTSocketPingFactory.create(node, "");
        }
    }

    private void stopPing() {
        // stopPing only acts while started, so onStop must call it before clearing the flag.
        if (!started) {
            return;
        }
        if (pinger != null) {
            pinger.stop();
        }
    }

    private void startPing() {
        final String TAG = "IPRTTSocketPing222";
        VIULogger.water(android.util.Log.DEBUG, TAG, this + ": --------------start AreaRTTSocketPing");
        if (pinger == null) {
            VIULogger.water(android.util.Log.DEBUG, TAG, this + ": --------------start AreaRTTSocketPing null, return !");
            return;
        }
        pinger.start();
    }

    public void onStart() {
        final String TAG = "AreaRTTSocketPing";
        VIULogger.water(android.util.Log.DEBUG, TAG, "onStart..");

        if (!started) {
            started = true;
            startPing();
        }
        // The flow session id is read again on every onStart, even when the pinger is already
        // running.
        context = DataCenter.getInstance().getSettings().flowSessionId;
    }

    public void onStop() {
        final String TAG = "AreaRTTSocketPing";
        VIULogger.water(android.util.Log.DEBUG, TAG, "onStop..");
        stopPing();
        started = false;
    }

    public static class PingState {
        public static boolean enabled = false;
    }

}
