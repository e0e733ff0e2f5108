/*
 * Measures incoming video bitrate, audio bitrate and video packet rate, and reports them about
 * once a second through a StatsListener. Callers feed counts through addVideoPacket and
 * addAudioBytes. A repeating TimeoutManager task registered in start samples and resets each
 * counter, then passes the rates to the listener. start must be called before the add methods
 * because it creates the counters, and stop unregisters the task and drops the listener.
 */
package com.draletro.adapter.websocket.impl;

import android.os.SystemClock;

import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 远场流性能监控
 * 通过观察码率帧率,  监控音频和视频流的状态.
 */
public class RealtimeStats {

    private StatsListener callback;

    private BitrateCounter videoBitrate;
    private BitrateCounter audioBitrate;
    private PacketCounter frameCounter;

    public interface StatsListener{
        void onStats(int fps, int video, int audio);
    }

    /**
     * Unregisters by the same tag that start used; the counters stay in place, so later add calls
     * still work but are no longer sampled.
     */
    public void stop(){
        callback = null;
        TimeoutManager.getInstance().unregister("ws_rt_params");
    }

    public void addAudioBytes(int bytes) {
        audioBitrate.addBytes(bytes);
    }

    public static class PacketCounter {
        private AtomicInteger count = new AtomicInteger();
        private long lastSampleTime;
        private boolean started;

        /**
         * Returns packets per second since the previous sample, truncated to an integer: 15
         * packets over 500 ms gives 15 * 1000 / 500 = 30.
         */
        public int sample(long now){
            int pktCount = 0;
            if(started){
                int timePassed = (int) (now - lastSampleTime);
                // If no time has passed, 0 is returned and both the count and the sample time are
                // kept, so those packets are counted in the next sample.
                if(timePassed > 0){
                    pktCount = count.getAndSet(0) * 1000 / timePassed;
                    lastSampleTime = now;
                }
            }
            return  pktCount;
        }

        /**
         * Increments made before start are ignored.
         */
        public void increment() {
            if(started) {
                count.getAndIncrement();
            }
        }

        public void start(long now) {
            started = true;
            count.set(0);
            lastSampleTime = now;
        }
    }

    public static class BitrateCounter {
        private final AtomicInteger bytes = new AtomicInteger(0);
        private boolean started;
        private long lastSampleTime;

        /**
         * Returns kilobits per second: bytes times 8 gives bits, divided by elapsed milliseconds,
         * so 125000 bytes over 1000 ms gives 1000000 / 1000 = 1000.
         */
        public int sample(long sampleTime) {
            int bytes = 0;
            if(started){
                int timePassed = (int) (sampleTime - lastSampleTime);
                if(timePassed > 0){
                    bytes = this.bytes.getAndSet(0) * 8 / timePassed;
                    lastSampleTime = sampleTime;
                }
            }
            return  bytes;
        }

        public void addBytes(int bytes) {
            if(started) {
                this.bytes.getAndAdd(bytes);
            }
        }

        public void start(long now) {
            this.started = true;
            this.bytes.set(0);
            this.lastSampleTime = now;
        }
    }

    /**
     * Each call counts as one packet for the fps figure and adds its bytes to the video bitrate.
     */
    public void addVideoPacket(int bytes) {
        videoBitrate.addBytes(bytes);
        frameCounter.increment();
    }

    /**
     * Calling start again replaces all three counters, so totals from an earlier run are
     * discarded.
     */
    public void start(StatsListener callback) {
        this.callback = callback;
        this.videoBitrate = new BitrateCounter();
        this.audioBitrate = new BitrateCounter();
        this.frameCounter = new PacketCounter();

        long now = SystemClock.elapsedRealtime();
        videoBitrate.start(now);
        audioBitrate.start(now);
        frameCounter.start(now);

        // The task samples audio, video and packets with one shared timestamp, and all three
        // counters started at the same time, so the three rates cover the same interval.
        TimeoutManager.getInstance().register("ws_rt_params", 1000L, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String tag, long passed) {
                long now = SystemClock.elapsedRealtime();
                int audio = audioBitrate.sample(now);
                int video = videoBitrate.sample(now);
                int fps = frameCounter.sample(now);
                // A tick that runs after stop has cleared the listener finds null and reports
                // nothing.
                if(RealtimeStats.this.callback != null){
                    RealtimeStats.this.callback.onStats(fps, video, audio);
                }
            }
        });
    }
}
