/*
 * Runs a repeating background ping against one host and publishes each round's lost count and
 * minimum and maximum times into DataCenter's stream state. startPing creates the Timer only when
 * none exists, so later calls, even with another host, are ignored until stopPing cancels and
 * discards it.
 */
package com.draletro.play.manager;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.play.ping.Ping;
import com.draletro.play.ping.PingResult;
import com.draletro.play.ping.PingStats;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class PingManager{

    private Timer pingTimer;
    private static PingManager instance;
    private String TAG = "PingManager";

    public static PingManager getInstance() {
        if (instance == null) {
            instance = new PingManager();
        }
        return instance;
    }

    /**
     * Read when startPing schedules the timer; changing it afterwards does not affect a timer that
     * is already running.
     */
    protected int pingIntervalMs = 60000;

    /**
     * Collects formatted per-reply times within one round and is emptied when the round finishes
     * or fails; CopyOnWriteArrayList lets callbacks add to it while another clears it.
     */
    private CopyOnWriteArrayList<String> pingResults = new CopyOnWriteArrayList<String>();

    /**
     * 启动定期ping
     */
    public void startPing(final String host) {
        try {
            if (pingTimer == null) {
                pingTimer = new Timer();
                // The first run comes 5000 ms after scheduling, then one every pingIntervalMs,
                // 60000 by default.
                pingTimer.schedule(new PingTask() {
                    @Override
                    public void run() {
                        // Each tick sends 5 pings to the same host with a 1000 ms timeout each.
                        Ping.forHost(host).setTimeoutMillis(1000).setTimes(5).doPing(new Ping.PingListener() {

                            @Override
                            public void onResult(PingResult result) {
                                try {
                                    // A time of 12.345 is stored as 12.35ms; any formatting error
                                    // is swallowed so that one bad reply does not stop the round.
                                    pingResults.add(String.format("%.2fms", result
                                            .getTimeTaken()));
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFinished(PingStats stats) {
                                VIULogger.water(VIULogger.SERVER, TAG, String.format(
                                        "ping finished,times:%d,lost:%d Min/Avg/Max Time: %.2fms/%.2fms/%.2fms",
                                        stats.getTimes(),
                                        stats.getLostCount(), stats.getMinTime(), stats.getAvgTime(), stats.getMaxTime()));
                                // The average time is logged but not stored; only the lost count,
                                // minimum and maximum reach the stream state.
                                DataCenter.getInstance().getStreamState().pingLost = stats.getLostCount();
                                DataCenter.getInstance().getStreamState().pingMinTime = stats.getMinTime();
                                DataCenter.getInstance().getStreamState().pingMaxTime = stats.getMaxTime();
                                pingResults.clear();

                            }

                            @Override
                            public void onError(Exception exception) {
                                pingResults.clear();
                                VIULogger.water(VIULogger.SERVER, TAG, "ping exception:" + exception.toString());
                            }
                        });
                    }

                }, 5000, pingIntervalMs);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 停止定期ping
     */
    public void stopPing() {
        try {
            if (pingTimer != null) {
                pingTimer.cancel();
                // A cancelled Timer cannot be rescheduled, so clearing the field lets a later
                // startPing create a new one.
                pingTimer = null;
            }
        } catch (Exception e) {
        }
    }

    private abstract static class PingTask extends TimerTask {
    }
}
