/*
 * Measures round-trip time by sending a time-sync control packet, stamped with a timestamp, once
 * per period from a private handler thread, and matching each reply to its probe by that
 * timestamp. Each outcome goes to the optional listener, the stream monitor's sampler and a sample
 * list: the reported delay, or 0 for a probe that timed out or came back later than timeoutMs.
 * estimate() drains the list into a high-percentile RTT and a loss rate. pendingProbes is only
 * touched on the handler thread, while estimate callers also read rttSamples, so that list is
 * locked.
 */
package com.draletro.core.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.video.VideoCapabilityUtil;
import com.draletro.player.PlayerControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RttEstimator {
    private static final int SHOOT_RTT_PROBE = 200;
    private static final int RTT_PROBE_TIMEOUT = 201;
    private static final int NOTIFY_RTT_RESULT = 202;

    public interface ResultListener {
        void onResult(int rtataMs);
    }

    public static class Estimate {
        Estimate(int rttMs, int lossRate) {
            this.rttMs = rttMs;
            this.lossRate = lossRate;
        }
        public int rttMs;
        public int lossRate;
    }

    private int periodMs = 3000;
    private int timeoutMs = 1000;
    /**
     * Fraction that picks the percentile sample in estimate(); init replaces it along with the
     * period and timeout.
     */
    private float percentValid = 0.99f;
    private Handler handler;
    private Object probeToken;
    private Map<Long, Object> pendingProbes = new HashMap<>();
    private ResultListener resultListener;
    private final List<Integer> rttSamples;
    private static RttEstimator instance;

    public static synchronized RttEstimator getInstance() {
        if (instance == null)
            instance = new RttEstimator();
        return instance;
    }

    private RttEstimator() {
        probeToken = new Object();
        rttSamples = new ArrayList<>();
    }

    private void notifyResult(int rttMs) {
        // notify external listener
        if (resultListener != null)
            resultListener.onResult(rttMs);
        // update rtt sample
        StreamMonitor.getInstance().getSampler().recordNetworkDelay(rttMs);
        synchronized (rttSamples) {
            rttSamples.add(Integer.valueOf(rttMs));
        }
    }

    /**
     * Each call reports on the samples gathered since the previous call, then clears them. With no
     * samples it reports an RTT of 0 and a loss rate of 0.
     */
    public Estimate estimate() {
        synchronized (rttSamples) {
            Collections.sort(rttSamples);

            // Example: 10 samples at 0.99 give (int)9.9 - 1 = 8, the ninth smallest; 100 samples
            // give index 98; one sample gives -1, clamped to 0. Lost probes are stored as 0, so
            // they sort first.
            int n = (int)((float)rttSamples.size() * percentValid) - 1;
            if (n < 0)
                n = 0;
            else if (n > rttSamples.size() - 1)
                n = rttSamples.size() - 1;

            int rttMs = rttSamples.isEmpty() ? 0 : rttSamples.get(n);

            // a zero sample marks a lost probe
            int lostCount = 0;
            for (int i = 0; i < rttSamples.size(); i++) {
                if (rttSamples.get(i) == 0)
                    lostCount++;
            }

            int lossRate = 0;
            // loss rate in hundredths of a percent
            if (rttSamples.size() > 0)
                lossRate = lostCount * 100 * 100 / rttSamples.size();

            rttSamples.clear();

            VIULogger.water( VIULogger.DEBUG,"RTTEstimator", "RTTEstimator lossRate=" + lossRate + ", Max99RTT=" + rttMs);

            return new Estimate(rttMs, lossRate);
        }
    }

    public void init(int period, int timeout, float percent) {
        VIULogger.water( VIULogger.DEBUG,"RTTEstimator", "init: periodMs=" + period + ", timeoutMs=" + timeout + ", percentValid=" + percent);
        this.periodMs = period;
        this.timeoutMs = timeout;
        this.percentValid = percent;
    }

    public void start() {
        VIULogger.water( VIULogger.DEBUG,"RTTEstimator", "START->");

        // stop() quits any earlier thread and clears the listener and stored samples, so each
        // start begins empty.
        stop();

        HandlerThread handlerThread = new HandlerThread("RTTEstimator thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), messageCallback);
        // The first probe goes out at once; each probe then queues the next.
        handler.sendEmptyMessage(SHOOT_RTT_PROBE);
    }

    public void stop() {
        if (handler != null) {
            handler.removeMessages(SHOOT_RTT_PROBE);
            // Quitting the looper drops the queued timeout and probe messages and ends the thread.
            handler.getLooper().quit();
            handler = null;
        }
        resultListener = null;
        synchronized (rttSamples) {
            rttSamples.clear();
        }
    }

    /**
     * Hands a time-sync reply to the handler thread, where it is matched to its probe by the echoed
     * send timestamp. Replies that arrive while stopped are dropped.
     */
    public void onRttReceived(long timeMs, int rttMs) {
        // Read once into a local, so a concurrent stop() cannot clear it between the check and the
        // send.
        Handler h = handler;
        if (h != null) {
            Bundle info = new Bundle();
            info.putLong("ts", timeMs);
            info.putInt("delay", rttMs);
            h.obtainMessage(NOTIFY_RTT_RESULT, info).sendToTarget();
        }
    }

    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOOT_RTT_PROBE: {
                    long timeMs = VideoCapabilityUtil.getTimestamp();
                    PlayerControl.getInstance().getConnection().sendControlPacket(PacketCreator.createTimeSync(timeMs));
                    // The send timestamp keys the probe; both the timeout and the reply look it up
                    // by that value.
                    pendingProbes.put(timeMs, probeToken);

                    // stop() may clear handler from another thread. Once it is null, no timeout or
                    // next probe is queued, which ends the probe loop.
                    if (handler != null) {
                        Message timeoutMsg = Message.obtain();
                        timeoutMsg.what = RTT_PROBE_TIMEOUT;
                        timeoutMsg.obj = Long.valueOf(timeMs);
                        if (handler != null) {
                            handler.sendMessageDelayed(timeoutMsg, timeoutMs);
                            // shoot next probe
                            handler.sendEmptyMessageDelayed(SHOOT_RTT_PROBE, periodMs);
                        }
                    }
                }
                break;

                case RTT_PROBE_TIMEOUT: {
                    long timeMs = (Long) msg.obj;
                    // a timed-out probe is treated as packet loss
                    if (pendingProbes.containsKey(timeMs)) {
                        notifyResult(0);
                        pendingProbes.remove(Long.valueOf(timeMs));
                    }
                    break;
                }

                case NOTIFY_RTT_RESULT: {
                    Bundle info = (Bundle) msg.obj;
                    long timeMs = info.getLong("ts");
                    int rttMs = info.getInt("delay");
                    // Whichever of timeout and reply arrives first removes the entry, so the other
                    // finds nothing and no second sample is recorded.
                    if (pendingProbes.containsKey(timeMs)) {
                        // A reply slower than timeoutMs still counts as a loss: with the default
                        // 1000, a delay of 1200 records 0.
                        notifyResult(rttMs > timeoutMs ? 0 : rttMs);
                        pendingProbes.remove(Long.valueOf(timeMs));
                    }
                    break;
                }

                default:
                    break;
            }

            return true;
        }
    };
}
