package com.draletro.play.binding.monitor;

import com.draletro.core.datacenter.entity.LaggedDetail;

import java.util.List;

/**
 * One snapshot of the stream's performance figures.
 */
public class MonitorStats {
    /**
     * Plain public fields with no locking, so reads and writes from different threads are not
     * coordinated.
     */
    public int stall;
    public int rtt;
    public int hitch;
    public float decodeAvg;
    public float decodePeak;
    public float inputAvg;
    public float renderAvg;
    public float renderPeak;
    public float fps;
    public float frameRate;
    public int buffer;
    public int lastBuffer;
    public int droppedFrames;
    public int lastWindowDropped;
    public int bitrate;
    public List<LaggedDetail> lagDetails;
    public boolean lagging;
    public int laggedCount;
    public int frameTime;

    /**
     * Each field below is separate. Nothing in this class keeps lagging and lagged, or lagDetails
     * and laggedDetails, in step.
     */
    public float decodeLatency;
    public float decodeLatencyAvg;
    public float decodeLatencyMax;
    public float presentLatencyAvg;
    public float presentLatencyMax;
    public int controlDelay;
    public boolean lagged;
    public int laggedFrames;
    public List<LaggedDetail> laggedDetails;
    public int receiveTime;
    public int noFrame;
    public int bufferTime;
    public int operationDelay;
    public int lsDelay;
    public float renderFps;
    /**
     * These capture and encode latencies are strings, not numbers.
     */
    public String audioCaptureLatency;
    public String videoCaptureLatency;
    public String audioEncodeLatency;
    public String videoEncodeLatency;
}
