package com.draletro.play.utils;

import com.draletro.core.common.log.VIULogger;

public class StartupTimer {
    private static final String TAG = "StartupTimer";
    private static volatile StartupTimer instance;
    private final StringBuilder log = new StringBuilder();
    private long startTime;
    private long initEnd;
    private long prepareAreaStart;
    private long prepareAreaEnd;
    private long gsmAndLsStart;
    private long gsmAndLsEnd;
    private long firstFrameTime;

    public static StartupTimer getInstance() {
        if (instance == null) {
            synchronized (StartupTimer.class) {
                if (instance == null) {
                    instance = new StartupTimer();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the buffered log; the other marks keep their earlier values.
     */
    public synchronized void start(long time) {
        startTime = time;
        log.setLength(0);
    }

    public void setInitEnd(long time) {
        initEnd = time;
    }

    public void setPrepareAreaStart(long time) {
        prepareAreaStart = time;
    }

    public void setPrepareAreaEnd(long time) {
        prepareAreaEnd = time;
    }

    public void setGsmAndLsStart(long time) {
        gsmAndLsStart = time;
    }

    public void setGsmAndLsEnd(long time) {
        gsmAndLsEnd = time;
    }

    public void setFirstFrameTime(long time) {
        firstFrameTime = time;
        // Example: start 1000, initEnd 1300 and firstFrame 2500 give "init:300" and
        // "firstFrame:1500". An unset mark is 0, so its difference is taken from 0.
        record("startup init:" + (initEnd - startTime) + ", area:" + (prepareAreaEnd - prepareAreaStart)
                + ", gsmAndLs:" + (gsmAndLsEnd - gsmAndLsStart) + ", firstFrame:" + (firstFrameTime - startTime));
    }

    public void record(String msg) {
        VIULogger.water(VIULogger.WATER, TAG, msg);
    }

    public void appendLog(String msg) {
        appendLog(msg, false);
    }

    /**
     * Entries collect, each ended by ";", until a flush writes them as one line and empties the
     * buffer.
     */
    public synchronized void appendLog(String msg, boolean flush) {
        log.append(msg).append(";");
        if (flush) {
            record(log.toString());
            log.setLength(0);
        }
    }
}
