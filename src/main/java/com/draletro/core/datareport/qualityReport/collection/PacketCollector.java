package com.draletro.core.datareport.qualityReport.collection;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.qualityReport.helper.JitterDetector;
import com.draletro.core.datareport.qualityReport.math.IntSampleStats;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects per-period packet figures: received and rendered frames, stutter time of the rendered
 * frames, operation delay, loss against sent probe packets and the packets still waiting for an
 * ack. flush() logs the period and starts the next one.
 */
public class PacketCollector {

    public static final String TAG = "PacketCollector";

    public static class CollectionStats {
        public int receivedFrames;
        public int renderedFrames;
        public int stutterTotal;
        public int lossCount;
        public int sentCount;
        public int fps;
        public boolean foreground = true;
        public final IntSampleStats opDelayStats = new IntSampleStats();
    }

    /**
     * volatile so isStarted can be read without taking the lock.
     */
    private volatile boolean started = false;
    private boolean enabled = true;
    private CollectionStats stats = new CollectionStats();
    private JitterDetector jitterDetector = new JitterDetector();
    private final Set<Integer> trackedPackets = new LinkedHashSet<>();
    private int lastRttSample;

    public boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        started = true;
        // Resets counters and pending packets and sets foreground back to true; enabled and
        // lastRttSample keep their values.
        stats = new CollectionStats();
        jitterDetector = new JitterDetector();
        trackedPackets.clear();
    }

    public synchronized void stop() {
        // Flushed before clearing started, so the last period is still logged.
        flush();
        started = false;
    }

    public synchronized void flush() {
        if (!started) {
            return;
        }
        // enabled gates only the log; counters are reset either way.
        if (enabled) {
            VIULogger.water(VIULogger.DEBUG, TAG, "received:" + stats.receivedFrames + ", rendered:" + stats.renderedFrames
                    + ", stutter:" + stats.stutterTotal + "ms, loss:" + stats.lossCount + "/" + stats.sentCount
                    + ", opDelay avg:" + stats.opDelayStats.getAverage() + ", pending:" + trackedPackets.size()
                    + ", fps:" + stats.fps + ", lastRttSample:" + lastRttSample);
        }
        // Foreground state carries into the next period; every counter starts again from zero.
        boolean foreground = stats.foreground;
        stats = new CollectionStats();
        stats.foreground = foreground;
    }

    public synchronized void onFrameReceived(int type, int sampleId, long timestamp) {
        // Counts even before start; start replaces the stats, so those counts are dropped.
        stats.receivedFrames++;
    }

    public synchronized void onFrameRendered(int sampleId, long timestamp) {
        stats.renderedFrames++;
        // The detector is replaced only in start, so its state carries across flushes while
        // stutter lands in the current period.
        jitterDetector.checkStutterAndRecord(timestamp, stats);
    }

    public synchronized void recordOpDelay(long delay) {
        // The cast keeps the low 32 bits, so a delay above Integer.MAX_VALUE wraps.
        stats.opDelayStats.addValue((int) delay);
    }

    public synchronized void addPacketCounts(int lossCount, int sentCount) {
        stats.lossCount += lossCount;
        stats.sentCount += sentCount;
    }

    public synchronized void recordRttSample(int startSample) {
        // Kept across flush and start; only the next sample replaces it.
        lastRttSample = startSample;
    }

    public synchronized void addTrackedPackets(List<Integer> packets) {
        if (packets != null) {
            // A set, so a repeated id is tracked once, in first-added order.
            trackedPackets.addAll(packets);
        }
    }

    public synchronized void removeTrackedPackets(List<Integer> packets) {
        if (packets != null) {
            trackedPackets.removeAll(packets);
        }
    }

    /**
     * Acked packets leave the pending set; the ones still pending stay tracked.
     */
    public synchronized void ackTrackedPackets(List<Integer> packets) {
        removeTrackedPackets(packets);
    }

    public synchronized void setFps(int fps) {
        stats.fps = fps;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void onStateChanged(boolean foreground) {
        stats.foreground = foreground;
    }
}
