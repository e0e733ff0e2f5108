/*
 * Watches round-trip times during play and flags delay that stays high. createInstance builds the
 * single instance with an RTT threshold, a limit on how many windows may go over it, and a window
 * size, then registers it for GameStateEvent and RttEvent. A playing state starts collection, each
 * RttEvent adds to a sliding window, and isStuck turns true once enough window averages go above
 * the threshold. releaseInstance unregisters the instance and drops it, after which getInstance
 * returns null.
 */
package com.draletro.core.datareport.netwrokreport;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.GameStateEvent;
import com.draletro.core.eventsystem.RttEvent;
import com.draletro.core.gameFlow.GameStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class NetworkDelayReporter {
    private static NetworkDelayReporter instance;
    //rtt is larger than this value
    int rttThreshold;
    //this threshold to check network whether stuck or not
    int stuckCountLimit;
    //count of samples to calc average rtt
    int sampleWindow;
    private volatile boolean collecting = false;
    private volatile boolean stuckDetected = false;
    private volatile boolean paused = false;
    private volatile List<Integer> rttSamples;
    private volatile int stuckCount;

    private NetworkDelayReporter(int val, int count, int depth) {
        rttThreshold = val;
        stuckCountLimit = count;
        sampleWindow = depth;
    }

    /**
     * Integer average that truncates; the caller only uses it when the list holds sampleWindow
     * items, so the size is greater than zero.
     */
    private static int averageRtt(List<Integer> list) {
        int rttSize = list.size();
        int sum = 0;

        for (Integer value : list) {
            sum += value;
        }
        return sum / rttSize;
    }

    /**
     * Null until createInstance runs and again after releaseInstance.
     */
    public static NetworkDelayReporter getInstance() {
        return instance;
    }

    private void addSample(int rtt) {
        if (collecting) {
            List<Integer> samples = rttSamples;
            if (samples == null) {
                return;
            }

            String log = "addData: " + rtt;
            samples.add(rtt);
            // The window slides one sample at a time: with size 3 and threshold 100, samples 80,
            // 120, 130 average 110, so stuckCount goes to 1 and 80 is removed. stuckCount counts
            // every window over the threshold since start, whether or not those windows follow one
            // another.
            if (samples.size() == sampleWindow) {
                int rttValue = averageRtt(samples);
                log += ", rttAvg = " + rttValue;
                if (rttValue > rttThreshold) {
                    stuckCount++;
                    log += ", rttStuckCount++ = " + stuckCount;
                    // Reaching the limit stops sampling, so isStuck stays true until a new playing
                    // event restarts collection and resets it.
                    if (stuckCount >= stuckCountLimit) {
                        stuckDetected = true;
                        collecting = false;
                    }
                }
                samples.remove(0);
            }
            Log.d("NetworkDelayReport", log);
        }
    }

    public static void createInstance(int value, int count, int depth) {
        if (instance == null) {
            VIULogger.water(VIULogger.DEBUG, "NetworkDelayReport", "API-> createInstance: value = " + value + ", count = " + count + ", depth = " + depth);
            instance = new NetworkDelayReporter(value, count, depth);
            EventBusManager.getInstance().register(GameStateEvent.class, instance);
            EventBusManager.getInstance().register(RttEvent.class, instance);
        }
    }

    private void startCollect() {
        if (!collecting) {
            collecting = true;
            stuckCount = 0;
            stuckDetected = false;
            // If the stored values are not all positive, no list is made, and addSample returns
            // without recording anything.
            if (sampleWindow > 0 && stuckCountLimit > 0 && rttThreshold > 0) {
                rttSamples =  Collections.synchronizedList(new ArrayList<Integer>(sampleWindow));
            }
            Log.d("NetworkDelayReport", "initCollect()");
        }
    }

    public static void releaseInstance() {
        if (instance != null) {
            VIULogger.water(VIULogger.DEBUG, "NetworkDelayReport", "API-> releaseInstance");
            EventBusManager.getInstance().unregister(GameStateEvent.class, instance);
            EventBusManager.getInstance().unregister(RttEvent.class, instance);
            instance = null;
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isStuck() {
        return stuckDetected;
    }

    public boolean isPaused() {
        return paused;
    }

    @Subscribe
    public void onEvent(GameStateEvent evt) {
        if (evt.status == GameStatus.playing) {
            startCollect();
        }
    }

    @Subscribe
    public void onEvent(RttEvent event) {
        if (collecting) {
            addSample(event.rtt);
        }
    }
}
