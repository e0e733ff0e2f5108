package com.draletro.lpestimate.network.ping;

import com.draletro.lpestimate.util.Logger;

import java.util.EnumMap;

/**
 * Tracks how far a network estimate has got: the stage decides which error a timeout reports, and
 * each phase's first time since the run started is logged.
 */
public class PingMonitor {

    public enum TestStage {
        PreRequestFile,
        RequestFileSuccess,
        PreStartPing,
        PingSuccess,
        PreDownload
    }

    public enum PingPhase {
        StartPing,
        PingFinished,
        PreDownload,
        StartDownload,
        DownloadSuccess
    }

    private static final PingMonitor INSTANCE = new PingMonitor();

    /**
     * Read without the lock, so volatile makes the latest setStage visible to readers.
     */
    public volatile TestStage stage = TestStage.PreRequestFile;
    /**
     * Holds one time per phase for the current run; cleared only by setStage(PreRequestFile).
     */
    private final EnumMap<PingPhase, Long> phaseTimes = new EnumMap<>(PingPhase.class);
    private long startTimeMs;

    public static PingMonitor getInstance() {
        return INSTANCE;
    }

    private PingMonitor() {
    }

    /**
     * Setting PreRequestFile starts a new run and forgets the phases of the last one.
     */
    public synchronized void setStage(TestStage stage) {
        this.stage = stage;
        if (stage == TestStage.PreRequestFile) {
            phaseTimes.clear();
            startTimeMs = System.currentTimeMillis();
        }
    }

    /**
     * Only the first report of a phase counts; later ones (one per downloaded chunk) are ignored.
     */
    public synchronized void report(PingPhase phase) {
        if (phaseTimes.containsKey(phase)) {
            return;
        }
        long now = System.currentTimeMillis();
        phaseTimes.put(phase, now);
        // A startTimeMs of 0 means no run has started yet, and the phase then logs as 0 ms.
        Logger.log("PingMonitor", phase + " at " + (startTimeMs == 0 ? 0 : now - startTimeMs) + "ms");
    }
}
