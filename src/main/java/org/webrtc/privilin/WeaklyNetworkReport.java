/*
 * Collects receive-side network quality figures and a queue of sender-side snapshots, and
 * serializes them into one delimited text line. Callers set individual metrics through setters and
 * append StreamerWeaklyNetInfo entries with their bandwidth estimates. They then call toString,
 * which writes the current values and empties both the snapshot queue and each snapshot's estimate
 * list. reset returns most receive metrics to their -1 markers between reports, but leaves
 * reportTime, receivingRtt, the audio packet counts and the clock offset alone.
 */
package org.webrtc.privilin;

import java.util.ArrayList;

public class WeaklyNetworkReport {
    public static int START_STREAMER_WEAKLY_INFO = 4;

    /**
     * Holds one sender-side snapshot, which toString writes as a group that starts with '#'.
     */
    public static class StreamerWeaklyNetInfo {
        private long streamerReportTime;
        private long frameRateInput;
        private long frameRateSent;
        private long avgEncodeMs;
        private long qpSum;
        /**
         * This list is emptied after it is written, so each estimate appears in only one report.
         */
        private ArrayList<Bwe> estimatedBweList = new ArrayList<Bwe>();
        public StreamerWeaklyNetInfo(long streamerReportTime, long frameRateInput, long frameRateSent, long avgEncodeMs, long qpSum) {
            this.streamerReportTime = streamerReportTime;
            this.frameRateInput = frameRateInput;
            this.frameRateSent = frameRateSent;
            this.avgEncodeMs = avgEncodeMs;
            this.qpSum = qpSum;
        }
        public void addBweInfo(long estimatedTime, long estimatedBitrate){
            estimatedBweList.add(new Bwe(estimatedTime, estimatedBitrate));
        }

        private static class Bwe{
            public long estimatedBitrate = -1;
            public long estimatedTime = -1;
            public Bwe(long estimatedTime, long estimatedBitrate) {
                this.estimatedBitrate = estimatedBitrate;
                this.estimatedTime = estimatedTime;
            }
        }
    }
    /**
     * A value of -1 in the fields below marks a metric not measured since the last reset, and
     * toString writes it as is.
     */
    private long reportTime;
    private long receivingVideoBitrate = -1;
    private long receivingVideoPacketsRate = -1;
    private long receivingAudioPackets;
    /**
     * Holds the value replaced by the latest setReceivingAudioPackets call. After setting 100 and
     * then 130, getLastReceivingAudioPackets returns 100, so a caller can derive a delta of 30.
     */
    private long lastReceivingAudioPackets;
    private long receivingAudioPacketsRate = -1;

    /**
     * Null after reset, and StringBuffer.append writes a null string as the text "null".
     */
    private String packetsLostRate;
    private long maxJitter = -1;
    private long minJitter = -1;
    private long avgJitter = -1;
    private long medianJitter = -1;
    private long deltaJitter = -1;
    private long decodedWidth;
    private long decodedHeight;
    private long resolutionChangedTime;
    private long receivingRtt;
    private String freezeIntervals;
    /**
     * Integer.MAX_VALUE means no offset has been set. The value is only stored and read back and
     * is never serialized.
     */
    private int remoteToLocalClockOffset = Integer.MAX_VALUE;
    private ArrayList<StreamerWeaklyNetInfo> streamerWeaklyNetList = new ArrayList<StreamerWeaklyNetInfo>();
    public void setReceivingVideoBitrate(long bitrate) {
        this.receivingVideoBitrate = bitrate;
    }
    public void setReceivingVideoPacketsRate(long value) {
        this.receivingVideoPacketsRate = value;
    }

    public void setReceivingAudioPackets(long value) {
        this.lastReceivingAudioPackets = this.receivingAudioPackets;
        this.receivingAudioPackets = value;
    }
    public long getLastReceivingAudioPackets() {
        return this.lastReceivingAudioPackets;
    }
    public void setReceivingAudioPacketsRate(long value) {
        this.receivingAudioPacketsRate = value;
    }

    public void setPacketsLostRate(String value) {
        this.packetsLostRate = value;
    }

    public void setMaxJitter(long maxJitter) {
        this.maxJitter = maxJitter;
    }
    public void setMinJitter(long minJitter) {
        this.minJitter = minJitter;
    }
    public void setAvgJitter(long avgJitter) {
        this.avgJitter = avgJitter;
    }
    public void setMedianJitter(long medianJitter) {
        this.medianJitter = medianJitter;
    }
    public void setDeltaJitter(long deltaJitter) {
        this.deltaJitter = deltaJitter;
    }
    public void setResolutionChanged(long width, long height, long time) {
        this.decodedWidth = width;
        this.decodedHeight = height;
        this.resolutionChangedTime = time;
    }
    public void setFreezeIntervals(String freezeIntervals) { this.freezeIntervals = freezeIntervals; }
    public void setReceivingRtt(long rttMs) {
        this.receivingRtt = rttMs;
    }
    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }
    public void setRemoteToLocalClockOffset(int offsetMs) {this.remoteToLocalClockOffset = offsetMs;}
    public int getRemoteToLocalClockOffset() {return remoteToLocalClockOffset;}
    public void addStreamerWeaklyNetInfo(StreamerWeaklyNetInfo info) {
        this.streamerWeaklyNetList.add(info);
    }
    @Override
    public  String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(this.reportTime);
        sb.append("|").append(this.receivingVideoBitrate);
        sb.append("|").append(this.receivingAudioPacketsRate);
        sb.append(":").append(this.maxJitter);
        sb.append(":").append(this.minJitter);
        sb.append(":").append(this.avgJitter);
        sb.append(":").append(this.medianJitter);
        sb.append(":").append(this.deltaJitter);
        sb.append("|").append(this.receivingVideoPacketsRate); //PacketsRate
        sb.append(":").append(this.packetsLostRate); //packetsLostRate
        sb.append("|").append(this.decodedWidth);
        sb.append(":").append(this.decodedHeight);
        sb.append(":").append(this.resolutionChangedTime);

        sb.append("|").append(this.receivingRtt);
        sb.append("|").append(this.freezeIntervals);

        // Streamer entries are consumed: they are cleared once written.
        for(StreamerWeaklyNetInfo info: streamerWeaklyNetList) {
            sb.append("#").append(info.streamerReportTime);
            sb.append("|").append(info.frameRateInput);
            sb.append("|").append(info.frameRateSent);
            sb.append("|").append(info.avgEncodeMs);
            sb.append("|").append(info.qpSum);

            // Estimates are written as time:bitrate pairs joined by ';', for example
            // 10:500;20:450. An empty list writes -1:-1 instead, so every group ends with a
            // bandwidth field.
            sb.append("|");
            if (info.estimatedBweList.size() > 0) {
                String splitChar = "";
                for(StreamerWeaklyNetInfo.Bwe bwe : info.estimatedBweList) {
                    sb.append(splitChar).append(bwe.estimatedTime);
                    sb.append(":").append(bwe.estimatedBitrate);
                    splitChar = ";";
                }
                info.estimatedBweList.clear();
            }else {
                sb.append("-1:-1");
            }
        }
        if(this.streamerWeaklyNetList.size() > 0) {
            this.streamerWeaklyNetList.clear();
        }
        return  sb.toString();
    }

    /**
     * Unlike the other markers, resolutionChangedTime resets to 0 and freezeIntervals to the
     * string -1:-1. The snapshot queue is not touched here, since toString already empties it.
     */
    public void reset() {
        this.receivingVideoBitrate = -1;
        this.receivingAudioPacketsRate = -1;
        this.maxJitter = -1;
        this.minJitter = -1;
        this.avgJitter = -1;
        this.medianJitter = -1;
        this.deltaJitter = -1;
        this.receivingVideoPacketsRate = -1;
        this.packetsLostRate = null;
        this.decodedWidth = -1;
        this.decodedHeight = -1;
        this.resolutionChangedTime = 0;
        this.freezeIntervals = "-1:-1";
    }
}
