/*
 * Process-wide singleton that connects a DownloadAdjuster to an IDownloadLimitListener. The
 * constructor wraps the listener as the adjuster callback, forwarding the cap or -1 for a null
 * bundle. It registers for network change events and, through the main-thread executor, hooks
 * player status so that event 2111 feeds RTT samples. refreshStrategy builds a Wi-Fi or
 * other-network strategy and restarts the adjuster, and any network change other than none
 * triggers it. release sends a final -1, detaches the listener, stops the adjuster thread and
 * clears the singleton.
 */
package com.draletro.lpestimate.network.speed_adjuster;

import android.os.Bundle;

import com.draletro.core.api.APIFactory;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.GlobalData;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.NetworkChangeEvent;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.play.api.OnPlayStatusListener;
import com.draletro.play.api.network.IDownloadLimitListener;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.NetWorkUtils;

import org.greenrobot.eventbus.Subscribe;

public class SpeedAdjusterHelper {
    private static volatile SpeedAdjusterHelper instance;
    private IDownloadLimitListener limitListener;
    private DownloadAdjuster adjuster;
    /**
     * Running sum of every size passed to addDownloaded.
     */
    private int totalDownloadedKbps;

    private SpeedAdjusterHelper() {
        this.limitListener = null;
        this.totalDownloadedKbps = 0;
        adjuster = new DownloadAdjuster(new DownloadAdjuster.AdjusterCallback() {
            @Override
            public void onAdjust(Bundle params) {
                if (params != null) {
                    int limitKbps = params.getInt("LimitKbps");
                    if (limitListener != null) {
                        limitListener.onLimitUpdate(limitKbps, params);
                    }
                } else {
                    if (limitListener != null) {
                        // A paused adjuster reaches the listener as a limit of -1 with no details.
                        limitListener.onLimitUpdate(-1, null);
                    }
                }
            }

            @Override
            public int getRealSpeedInKbps() {
                if (limitListener != null) {
                    return limitListener.getRealSpeedInKbps();
                }
                // With no listener this returns 0, which makes the adjuster use its own cap as the
                // real speed.
                return 0;
            }
        });
        EventBusManager.getInstance().register(NetworkChangeEvent.class, this);

        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                APIFactory.createILightPlay().setOnStatusListener(new OnPlayStatusListener() {
                    @Override
                    public void onStatus(int eventType, int v1, int v2, int v3, String content) {
                        switch (eventType) {
                            // Player status 2111 carries the values that are forwarded as the
                            // current RTT and running total.
                            case 2111:
                                reportRtt(v1, v2);
                                break;
                        }
                    }
                });
            }
        }, 3000);
    }

    public static SpeedAdjusterHelper getInstance() {
        // Double-checked locking on the volatile field, so only the first concurrent caller builds
        // the helper.
        if (instance == null) {
            synchronized (SpeedAdjusterHelper.class) {
                if (instance == null) {
                    instance = new SpeedAdjusterHelper();
                }
            }
        }
        return instance;
    }

    protected AdjustStrategy buildStrategy() {
        AdjustStrategy strategy = new AdjustStrategy();
        NetworkConfig.NetworkType networkType = NetWorkUtils.getNetWorkStateNew(GlobalData.getAppContext());
        String id;
        // Wi-Fi starts and floors at 4000 with 800 steps and a 0.8 cut. Other networks start at
        // 800 and floor at 400, with 400 steps and halving on cuts.
        if (networkType == NetworkConfig.NetworkType.NETWORK_WIFI) {
            strategy.setStepKbps(800);
            strategy.setDecreaseRatio(0.8);
            strategy.setMinLoss(0);
            strategy.setLossThreshold(1);
            strategy.setUltraLossThreshold(5);
            strategy.setMiddleRatio(1.4);
            strategy.setHighRatio(1.9);
            strategy.setUltraRatio(3.0);
            strategy.setMinLimit(4000);
            strategy.setInitialLimit(4000);
            id = "\u4f18\u5148\u753b\u8d28";
        } else {
            strategy.setStepKbps(400);
            strategy.setDecreaseRatio(0.5);
            strategy.setMinLoss(0);
            strategy.setLossThreshold(1);
            strategy.setUltraLossThreshold(3);
            strategy.setMiddleRatio(1.3);
            strategy.setHighRatio(1.7);
            strategy.setUltraRatio(3.0);
            strategy.setMinLimit(400);
            strategy.setInitialLimit(800);
            id = "\u975eWIFI\u4e0b\u8f7d";
        }
        strategy.setName(id);
        return strategy;
    }

    public void reportLoss(int loss) {
        adjuster.addLossSample(loss);
    }

    public void reportRtt(int nowRtt, int totalBytes) {
        adjuster.reportRtt(nowRtt, totalBytes);
    }

    public synchronized void setLimitListener(IDownloadLimitListener listener) {
        this.limitListener = listener;
    }

    public void addDownloaded(int sizeKbps) {
        this.totalDownloadedKbps += sizeKbps;
        // Passes the chunk size as the current sample and the running total as the second value;
        // for example, 100 then 50 send totals of 100 and 150.
        adjuster.reportRtt(sizeKbps, totalDownloadedKbps);
    }

    public void pause() {
        adjuster.pause();
    }

    public void release() {
        // The listener gets the final -1 update before it is cleared.
        if (limitListener != null) {
            limitListener.onLimitUpdate(-1, null);
        }
        if (instance != null) {
            instance.setLimitListener(null);
        }
        if (adjuster != null) {
            // Ends the adjuster's handler thread and marks it not running.
            adjuster.release2();
        }
        EventBusManager.getInstance().unregister(NetworkChangeEvent.class, this);
        // Clearing the instance makes the next getInstance build a new helper and adjuster.
        instance = null;
    }

    public void resume() {
        adjuster.resume();
    }

    /**
     * Synchronized, so strategy rebuilds from event delivery and direct calls do not interleave.
     */
    public synchronized void refreshStrategy() {
        AdjustStrategy strategy = buildStrategy();
        adjuster.start(strategy);
    }

    @Subscribe
    public void onEvent(NetworkChangeEvent event) {
        if (event != null) {
            VIULogger.d("SpeedAdjusterHelper", "onNetworkChanged: " + event.networkType);
            // Losing the network leaves the current strategy in place.
            if (event.networkType != NetworkConfig.NetworkType.NETWORK_NONE) {
                this.refreshStrategy();
            }
        }
    }
}
