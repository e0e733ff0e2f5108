/*
 * Steers a download rate cap, limitKbps, from RTT and loss samples with a three-state machine:
 * increase, hold and decrease. reportRtt and addLossSample fill two sliding windows. start with a
 * mode-0 strategy loads tuning, resets the cap and base RTT, and runs a HandlerThread loop in
 * which each message calls handleRtt with the latest RTT and then schedules the next one. The
 * delay is 250 ms, or 1000 ms once holding or after two raises at the floor. handleRtt compares
 * the current RTT with baseRtt times the middle, high and ultra ratios, and compares the recent
 * maximum loss with thresholds. It then steps or scales the cap, clamps it at minLimit and reports
 * a Bundle through AdjusterCallback.onAdjust, or null while paused. release2 ends the loop.
 */
package com.draletro.lpestimate.network.speed_adjuster;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.GlobalData;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.play.utils.BundleUtil;
import com.draletro.play.utils.NetWorkUtils;

public class DownloadAdjuster {
    private Handler handler;


    private volatile int nowKbps, targetKbps, limitKbps;
    /**
     * Reference RTT that the ratios multiply; it stays -1 until updateBaseRtt runs, and from then
     * on it is at least 25.
     */
    private volatile float baseRtt = -1;
    /**
     * Ceiling for baseRtt when it is refreshed outside start; it begins at 60 and can rise by 5 at
     * most twice, to 70, while the cap sits at the floor.
     */
    private int rttLimit = 60;
    private int raiseCount = 0;
    /**
     * Latest running total passed to reportRtt, carried as the second message argument.
     */
    private int totalRtt = 0;
    private boolean running = true;
    /**
     * Set once base RTT is refreshed on entering hold; it slows the loop to 1 s and is cleared
     * only by start.
     */
    private boolean holding = false;
    private AdjusterCallback listener;
    private long startTime;


    /**
     * The RTT window keeps the last 20 samples, whose average sets the base and whose last entry
     * is the current RTT. The loss window keeps 3 samples, and its maximum is used.
     */
    private SlidingWindow rttWindow;
    private SlidingWindow lossWindow;
    // 1: increase, 0: holding, -1: decrease
    private int state;

    /**
     * Tuning values get defaults from platformDefault; start overwrites them from a strategy.
     */
    private int stepKbps;
    private float decreaseRatio;
    private float middleRatio;
    private float highRatio;
    private float ultraRatio;
    private int minLoss;
    private int lossThreshold;
    private int ultraLossThreshold;
    public int initialLimit;
    public int minLimit;

    public DownloadAdjuster(AdjusterCallback callback) {
        this.listener = callback;
        rttWindow = new SlidingWindow(20);
        lossWindow = new SlidingWindow(3);
        // Begins in the increase state.
        state = 1;

        platformDefault();
    }

    private void scheduleNext() {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 500;
            // The RTT is captured when the message is queued, so handleRtt sees the value from one
            // delay earlier.
            msg.arg1 = rttWindow.getLast();
            msg.arg2 = totalRtt;
            handler.sendMessageDelayed(msg, (holding || raiseCount == 2) ? 1000 : 250);
        }
    }

    private void handleRtt(int nowRtt, int totalRttBytes) {

        int realSpeedKbps = 0;
        if (listener != null) {
            realSpeedKbps = listener.getRealSpeedInKbps();
        }
        // Falls back to the cap when there is no callback or it reports 0. For example, cap 3000
        // gives real 3000, and 3000 * 0.9 = 2700 < 3000, so the increase state keeps raising.
        if (realSpeedKbps == 0) {
            realSpeedKbps = limitKbps;
        }
        int lastSpeed = limitKbps;

        VIULogger.d("DownloadAdjuster", "mIsRunning: " + running + " realSpeedKbps: " + realSpeedKbps + " lastSpeed: " + lastSpeed);

        Bundle params = new Bundle();

        if (running) {
            int nowLoss = lossWindow.getMax();
            switch (state) {
                case 0:

                    // Hold state. With baseRtt 40, high 2 and middle 1.6, an RTT of 85 cuts a 3000
                    // cap to 2400 and moves to decrease, while 60 raises it by one step. Anything
                    // from 64 to 79 stays in hold, refreshing the base the first time.
                    if (nowRtt >= baseRtt * highRatio || nowLoss >= lossThreshold) {
                        limitKbps = (int) (limitKbps * decreaseRatio);
                        state = -1;
                    } else if (nowRtt < baseRtt * middleRatio) {
                        limitKbps = limitKbps + stepKbps;
                        state = 1;
                    } else if (!holding) {
                        updateBaseRtt(false);
                        holding = true;
                    }
                    break;
                case -1:
                    // Decrease keeps shrinking the cap while RTT or loss is high and returns to
                    // increase only once RTT drops below the middle mark.
                    if (nowRtt >= baseRtt * highRatio || nowLoss >= lossThreshold) {
                        limitKbps = (int) (limitKbps * decreaseRatio);
                    } else if (nowRtt < baseRtt * middleRatio) {
                        limitKbps = limitKbps + stepKbps;
                        state = 1;
                    }
                    break;
                case 1:
                    // Increase. An ultra RTT or loss triggers a multiplicative cut. A high one
                    // steps down once and enters hold. Otherwise the cap rises when real speed
                    // exceeds 90 percent of the cap or the cap is under 800.
                    if (nowRtt >= baseRtt * ultraRatio || nowLoss >= ultraLossThreshold) {
                        limitKbps = (int) (limitKbps * decreaseRatio);
                        state = -1;
                    } else if (nowRtt >= baseRtt * highRatio || nowLoss >= lossThreshold) {
                        limitKbps = limitKbps - stepKbps;
                        state = 0;
                        if (!holding) {
                            updateBaseRtt(false);
                            holding = true;
                        }
                    } else if (limitKbps * 0.9f < realSpeedKbps || limitKbps < 800) {
                        limitKbps = limitKbps + stepKbps;
                    }
                    break;
            }
            // Floor clamp. At the floor and not holding, up to two ticks relax rttLimit by 5 and
            // recompute the base, letting it reach 70.
            limitKbps = Math.max(limitKbps, minLimit);
            if (limitKbps == minLimit && !holding) {
                if (raiseCount < 2) {
                    raiseCount++;
                    rttLimit += 5;
                    updateBaseRtt(false);
                }
            }
            // Change from the cap at the start of this tick; a cut from 3000 to 2400 gives -600.
            int deltaKbps = limitKbps - lastSpeed;

            params.putInt("state", state);
            params.putInt("Loss", nowLoss);
            params.putInt("TargetKbps", targetKbps);
            params.putInt("NowKbps", nowKbps);
            params.putInt("LimitKbps", limitKbps);
            params.putInt("RealKbps", realSpeedKbps);
            params.putInt("DeltaKbps", deltaKbps);

            params.putInt("nowRTT", nowRtt);
            params.putInt("nowRTT", nowRtt);
            params.putInt("baseRTT", (int) baseRtt);
            params.putInt("middleRTT", (int) (baseRtt * middleRatio));
            params.putInt("hightRTT", (int) (baseRtt * highRatio));
            params.putInt("ultraRTT", (int) (baseRtt * ultraRatio));
            // Whole seconds since the last start call.
            params.putInt("takeTime", (int) ((System.currentTimeMillis() - startTime) / 1000));
            VIULogger.d("DownloadAdjuster", "handleRtt, params = " + BundleUtil.toPrintBundle(params));
            listener.onAdjust(params);
        } else {
            // While paused the loop keeps ticking but reports only null.
            listener.onAdjust(null);
        }
    }

    /**
     * @param defaultMax true caps the base RTT at the network threshold, false caps it at the current RTT limit
     */
    private void updateBaseRtt(boolean defaultMax) {
        // For example, an average of 80 becomes 25 on Wi-Fi with defaultMax true and 60 with
        // defaultMax false and rttLimit 60. An average of 10 is raised to 25.
        baseRtt = (float) rttWindow.getAverage();
        if (defaultMax && baseRtt > getRttThreshold()) {
            baseRtt = (float) getRttThreshold();
        }
        if (!defaultMax && baseRtt > rttLimit) {
            baseRtt = (float) rttLimit;
        }
        if (baseRtt < 25) baseRtt = 25;
    }

    private int getRttThreshold() {
        // Reference RTT for the network: 25 on Wi-Fi and 50 otherwise.
        NetworkConfig.NetworkType networkType = NetWorkUtils.getNetWorkStateNew(GlobalData.getAppContext());
        if (networkType == NetworkConfig.NetworkType.NETWORK_WIFI) {
            return 25;
        }
        return 50;
    }

    public void addLossSample(int loss) {
        lossWindow.add(loss);
    }


    /**
     * startTime is set even for a null strategy. running is set before the mode check. Only mode 0
     * with a nonzero step reconfigures; otherwise any running loop keeps its old settings.
     */
    public void start(AdjustStrategy strategy) {
        VIULogger.d("DownloadAdjuster", "startAdjustSpeed strategy=" + strategy);
        this.startTime = System.currentTimeMillis();
        if (strategy == null) {
            return;
        }
        running = true;
        VIULogger.d("DownloadAdjuster", "download strategy: " + strategy.toString());
        if (strategy.getMode() != 0) {
            return;
        }
        if (strategy.getStepKbps() != 0) {
            stepKbps = strategy.getStepKbps();
            decreaseRatio = (float) strategy.getDecreaseRatio();
            middleRatio = (float) strategy.getMiddleRatio();
            highRatio = (float) strategy.getHighRatio();
            // These four values are replaced only when the strategy gives a usable value, and the
            // earlier ones stay otherwise. The ratios, step and limits above and below are always
            // copied.
            if (Math.abs((float) strategy.getUltraRatio()) > 0.1f) ultraRatio = (float) strategy.getUltraRatio();
            if (strategy.getMinLoss() > 0) minLoss = strategy.getMinLoss();
            if (strategy.getLossThreshold() > 0) lossThreshold = strategy.getLossThreshold();
            if (strategy.getUltraLossThreshold() > 3) ultraLossThreshold = strategy.getUltraLossThreshold();
            initialLimit = strategy.getInitialLimit();
            minLimit = strategy.getMinLimit();

            rttLimit = 60;
            raiseCount = 0;
            holding = false;
            limitKbps = initialLimit;
            // At start the base is capped by the network reference RTT instead of rttLimit.
            updateBaseRtt(true);

            //reset the MessageQueue
            if (handler == null) {
                // The thread and handler are built once and reused across starts until release2
                // drops them.
                HandlerThread thread = new HandlerThread("adjust");
                thread.start();
                handler = new Handler(thread.getLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case 500:
                                handleRtt(msg.arg1, msg.arg2);
                                scheduleNext();
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
            }
            // Clearing pending ticks before scheduling keeps a restart from running two message
            // chains.
            handler.removeMessages(500);
            scheduleNext();
        }
    }

    public void reportRtt(int nowRttBytes, int totalRttBytes) {
        VIULogger.d("DownloadAdjuster", "reportRtcRtt: nowRTT = " + nowRttBytes + ", totalRTT = " + totalRttBytes);
        // The sample is read at the next tick, not acted on here.
        rttWindow.add(nowRttBytes);
        totalRtt = totalRttBytes;
    }

    public void pause() {
        running = false;
        VIULogger.d("DownloadAdjuster", "pause");
    }

    public void release2() {
        VIULogger.d("DownloadAdjuster", "release()");
        if (handler != null) {
            // Quitting the looper ends the loop; with handler null, scheduleNext does nothing and
            // the next start builds a new thread.
            handler.getLooper().quit();
            handler = null;
        }
        running = false;
    }

    public void resume() {
        running = true;
        VIULogger.d("DownloadAdjuster", "resume");
    }

    public interface AdjusterCallback {
        int getRealSpeedInKbps();

        void onAdjust(Bundle params);
    }

    private void platformDefault() {
        stepKbps = 800;
        decreaseRatio = 0.8f;
        highRatio = 2f;
        middleRatio = 1.6f;
        ultraRatio = 3f;
        minLoss = 0;
        lossThreshold = 1;
        ultraLossThreshold = 3;

        initialLimit = 3000;
        minLimit = 3000;
        // Every tuning field starts here, so the adjuster has usable values before any start call.
        limitKbps = 3000;
    }
}
