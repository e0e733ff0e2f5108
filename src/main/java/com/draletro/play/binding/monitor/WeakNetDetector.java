/*
 * Decides when the stream counts as a weak network by comparing per-sample rtt, sequence and fps
 * values against a cloud-supplied condition. record appends each sample. Once an enabled condition
 * with rule OR is set, record checks whether fps stayed low or rtt stayed high over the newest
 * samples. updateCounter counts consecutive hits and, after enough of them over a long enough
 * span, notifies the listener on the main thread. record and both checks share the sample window
 * under the object's lock.
 */
package com.draletro.play.binding.monitor;

import com.draletro.adapter.xrtc.base.stat.StatWindow;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.play.utils.AppExecutors;

import java.util.List;

public class WeakNetDetector {

    private static class Sample {
        public int rtt;
        public int fps;
        public int seq;

        Sample(int rtt, int seq, int fps) {
            this.rtt = rtt;
            this.fps = fps;
            this.seq = seq;
        }
    }

    private StatWindow<Sample> samples = new StatWindow<>(60);
    private CloudJsonEntity.BodyBean.WeakNetCondition condition;
    private WeakNetListener listener;
    private long firstTickMs;
    private int count;

    public WeakNetDetector(WeakNetListener listener) {
        this.listener = listener;
    }

    /**
     * A hit records the start time on the first hit and counts it. The listener fires only when
     * durationMs and frequency are positive, more than durationMs has passed since the first hit,
     * and count has reached frequency; for example, duration 5000 and frequency 3 needs three hits
     * spanning over five seconds. Firing, or any miss, resets both counters.
     */
    private void updateCounter(boolean alter) {
        if (alter) {
            if (firstTickMs == 0) {
                firstTickMs = System.currentTimeMillis();
            }
            count += 1;
            if (condition.getDurationMs() <= 0 || condition.getFrequency() <= 0
                    || System.currentTimeMillis() - firstTickMs <= condition.getDurationMs()
                    || count < condition.getFrequency()) {
                return;
            }
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onWeakNet();
                }
            });
        }
        count = 0;
        firstTickMs = 0;
    }

    private synchronized boolean isFpsLow() {
        // The number of newest samples checked is the duration divided by 1000, e.g. 3000 → 3. A
        // duration under 1000 gives 0, so the loop never runs and fps counts as low.
        int seconds = condition.getFpsDurationMs() / 1000;
        List<Sample> current = samples.toList();

        if (current.size() < seconds) {
            return false;
        }
        for (int i = current.size() - 1; i >= current.size() - seconds; i--) {
            if (current.get(i).fps > condition.getMinFps()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 1, 检测rtt是大于等于rttMax
     * 2, 检测rtt是否持续多少秒的rtt都是大于rttMax
     * 3, 检测最近6个采样始终保持不变
     */
    private synchronized boolean isRttHigh() {
        int seconds = condition.getRTTDurationMs() / 1000;
        List<Sample> current = samples.toList();
        if (current.size() < seconds) {
            return false;
        }
        if (current.size() < 6) {
            return false;
        }
        // 检测最近6个采样始终保持不变
        boolean same = true;
        int lastRtt = 0;
        // If the newest six samples all carry the first-seen seq, rtt is reported high whatever
        // its value.
        for (int i = current.size() - 1; i >= current.size() - 6; --i) {
            Sample s = current.get(i);
            if (lastRtt == 0) {
                lastRtt = s.seq;
            }
            if (lastRtt != s.seq) {
                same = false;
                break;
            }
        }
        if (same) {
            return true;
        }
        // Otherwise each of the newest seconds samples must have an rtt of at least rttMax.
        for (int i = current.size() - 1; i >= current.size() - seconds; i--) {
            if (current.get(i).rtt < condition.getRTTMax()) {
                return false;
            }
        }

        return true;
    }

    public synchronized void record(int rtt, int seq, int fps) {
        samples.add(new Sample(rtt, seq, fps));

        // Samples are stored even without a condition, so the window is already filled when a
        // condition arrives later.
        if (condition == null || !condition.isEnable()) {
            return;
        }

        boolean fpsLow = isFpsLow();
        boolean rttHigh = isRttHigh();

        // Only the OR rule updates the counter; any other rule leaves it untouched.
        if (condition.getRule().equalsIgnoreCase("OR")) {
            updateCounter(fpsLow || rttHigh);
        }
    }


    /**
     * 弱网监听
     */
    public interface WeakNetListener {
        void onWeakNet();
    }

    public void setCondition(CloudJsonEntity.BodyBean.WeakNetCondition condition) {
        VIULogger.water(VIULogger.DEBUG, "WeakNetDetector", "setWeakNetCondition: " + condition.toString());
        this.condition = condition;
    }

}
