package org.webrtc.privilin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Snapshot of the stream figures (delays, frame rates, bitrates, jank) filled from each stats
 * report. Byte and packet counters keep the previous value, so the per-interval difference can be
 * read after each update.
 */
public class HmFrameDelayInfo implements Cloneable {
    private int audioCaptureDelay;
    private int audioDecodeDelay;
    private String audioDeviceState;
    private int audioEncodeDelay;
    private int audioLevel;
    private int audioRenderDelay;
    private long bitrateAudio;
    private String codecImplementationName;
    private String codecName;
    private String contentType;
    private long currentRoundTripTime;
    private int decodeTime;
    private int decodeVariance;
    private long delayTime;
    private long discardFrameCount;
    private int discardFrameRate;
    private int fecPackets;
    private int fecRecovered;
    private int frameHeightReceived;
    private int frameWidthReceived;
    private long frameRateDecode;
    private int frameRateEglRender;
    private long frameRateOutput;
    private int freezeCount;
    private int freezeDuration;
    private int freezeDurationFromJava;
    private int gameFps;
    private int gameRealFps;
    private int intervalFromVideoCaptureToDecoded;
    private int jankCount;
    private int jankDuration;
    private int jankDurationFromJava;
    private long jitterBuffer;
    private long nacksSent;
    private int netJitterDelay;
    private long netTime;
    private long nowDelayTime;
    private int originDecodeVariance;
    private int originFrameRateDecode;
    private int originFrameRateReceived;
    private int originFrameRateRendered;
    private long originFreezeCount;
    private long originFreezeDuration;
    private long originJankCount;
    private long originJankDuration;
    private int originRenderVariance;
    private long pliSent;
    private int privilinCpu;
    private long realFrameRateDecode;
    private long realFrameRateOutput;
    private int reciveFrameCount;
    private int remoteToLocalClockOffset;
    private int renderTime;
    private int renderVariance;
    private long streamerInputFps;
    private long streamerSendFps;
    private long streamerSendKbps;
    private int systemCpu;
    private long targetDelay;
    private long videoBitrate;
    private int videoCaptureDelay;
    private int videoDecodeDelay;
    private int videoEncodeDelay;
    private int videoRenderDelay;
    /**
     * The last* fields below are written only by their counter's setter. They are never set on
     * their own.
     */
    private long operationDelayMs;
    private long videoBytesReceived;
    private long lastVideoBytesReceived;
    private long bytesAudioReceived;
    private long lastAudioBytesReceived;
    private long packetsReceived;
    private long lastPacketsReceived;
    private long packetsLost;
    private long lastPacketsLost;
    /**
     * State for updateTotalBitrate: the byte total and candidate pair of the previous report.
     */
    private long totalBytesReceived;
    private long totalBitrate;
    private String candidatePair;
    /**
     * Insertion order is kept, so figures come out in the order a report gave them.
     */
    private Map<String, String> jankInfo = new LinkedHashMap<>();

    public int getAudioCaptureDelay() {
        return audioCaptureDelay;
    }

    public void setAudioCaptureDelay(int audioCaptureDelay) {
        this.audioCaptureDelay = audioCaptureDelay;
    }

    public int getAudioDecodeDelay() {
        return audioDecodeDelay;
    }

    public void setAudioDecodeDelay(int audioDecodeDelay) {
        this.audioDecodeDelay = audioDecodeDelay;
    }

    public String getAudioDeviceState() {
        return audioDeviceState;
    }

    public void setAudioDeviceState(String audioDeviceState) {
        this.audioDeviceState = audioDeviceState;
    }

    public int getAudioEncodeDelay() {
        return audioEncodeDelay;
    }

    public void setAudioEncodeDelay(int audioEncodeDelay) {
        this.audioEncodeDelay = audioEncodeDelay;
    }

    public int getAudioLevel() {
        return audioLevel;
    }

    public void setAudioLevel(int audioLevel) {
        this.audioLevel = audioLevel;
    }

    public int getAudioRenderDelay() {
        return audioRenderDelay;
    }

    public void setAudioRenderDelay(int audioRenderDelay) {
        this.audioRenderDelay = audioRenderDelay;
    }

    public long getBitrateAudio() {
        return bitrateAudio;
    }

    public void setBitrateAudio(long bitrateAudio) {
        this.bitrateAudio = bitrateAudio;
    }

    public String getCodecImplementationName() {
        return codecImplementationName;
    }

    public void setCodecImplementationName(String codecImplementationName) {
        this.codecImplementationName = codecImplementationName;
    }

    public String getCodecName() {
        return codecName;
    }

    public void setCodecName(String codecName) {
        this.codecName = codecName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getCurrentRoundTripTime() {
        return currentRoundTripTime;
    }

    public void setCurrentRoundTripTime(long currentRoundTripTime) {
        this.currentRoundTripTime = currentRoundTripTime;
    }

    public int getDecodeTime() {
        return decodeTime;
    }

    public void setDecodeTime(int decodeTime) {
        this.decodeTime = decodeTime;
    }

    public int getDecodeVariance() {
        return decodeVariance;
    }

    public void setDecodeVariance(int decodeVariance) {
        this.decodeVariance = decodeVariance;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public long getDiscardFrameCount() {
        return discardFrameCount;
    }

    public void setDiscardFrameCount(long discardFrameCount) {
        this.discardFrameCount = discardFrameCount;
    }

    public int getDiscardFrameRate() {
        return discardFrameRate;
    }

    public void setDiscardFrameRate(int discardFrameRate) {
        this.discardFrameRate = discardFrameRate;
    }

    public int getFecPackets() {
        return fecPackets;
    }

    public void setFecPackets(int fecPackets) {
        this.fecPackets = fecPackets;
    }

    public int getFecRecovered() {
        return fecRecovered;
    }

    public void setFecRecovered(int fecRecovered) {
        this.fecRecovered = fecRecovered;
    }

    public int getFrameHeightReceived() {
        return frameHeightReceived;
    }

    public void setFrameHeightReceived(int frameHeightReceived) {
        this.frameHeightReceived = frameHeightReceived;
    }

    public int getFrameWidthReceived() {
        return frameWidthReceived;
    }

    public void setFrameWidthReceived(int frameWidthReceived) {
        this.frameWidthReceived = frameWidthReceived;
    }

    public long getFrameRateDecode() {
        return frameRateDecode;
    }

    public void setFrameRateDecode(long frameRateDecode) {
        this.frameRateDecode = frameRateDecode;
    }

    public int getFrameRateEglRender() {
        return frameRateEglRender;
    }

    public void setFrameRateEglRender(int frameRateEglRender) {
        this.frameRateEglRender = frameRateEglRender;
    }

    public long getFrameRateOutput() {
        return frameRateOutput;
    }

    public void setFrameRateOutput(long frameRateOutput) {
        this.frameRateOutput = frameRateOutput;
    }

    public int getFreezeCount() {
        return freezeCount;
    }

    public void setFreezeCount(int freezeCount) {
        this.freezeCount = freezeCount;
    }

    public int getFreezeDuration() {
        return freezeDuration;
    }

    public void setFreezeDuration(int freezeDuration) {
        this.freezeDuration = freezeDuration;
    }

    public int getFreezeDurationFromJava() {
        return freezeDurationFromJava;
    }

    public void setFreezeDurationFromJava(int freezeDurationFromJava) {
        this.freezeDurationFromJava = freezeDurationFromJava;
    }

    public int getGameFps() {
        return gameFps;
    }

    public void setGameFps(int gameFps) {
        this.gameFps = gameFps;
    }

    public int getGameRealFps() {
        return gameRealFps;
    }

    public void setGameRealFps(int gameRealFps) {
        this.gameRealFps = gameRealFps;
    }

    public int getIntervalFromVideoCaptureToDecoded() {
        return intervalFromVideoCaptureToDecoded;
    }

    public void setIntervalFromVideoCaptureToDecoded(int intervalFromVideoCaptureToDecoded) {
        this.intervalFromVideoCaptureToDecoded = intervalFromVideoCaptureToDecoded;
    }

    public int getJankCount() {
        return jankCount;
    }

    public void setJankCount(int jankCount) {
        this.jankCount = jankCount;
    }

    public int getJankDuration() {
        return jankDuration;
    }

    public void setJankDuration(int jankDuration) {
        this.jankDuration = jankDuration;
    }

    public int getJankDurationFromJava() {
        return jankDurationFromJava;
    }

    public void setJankDurationFromJava(int jankDurationFromJava) {
        this.jankDurationFromJava = jankDurationFromJava;
    }

    public long getJitterBuffer() {
        return jitterBuffer;
    }

    public void setJitterBuffer(long jitterBuffer) {
        this.jitterBuffer = jitterBuffer;
    }

    public long getNacksSent() {
        return nacksSent;
    }

    public void setNacksSent(long nacksSent) {
        this.nacksSent = nacksSent;
    }

    public int getNetJitterDelay() {
        return netJitterDelay;
    }

    public void setNetJitterDelay(int netJitterDelay) {
        this.netJitterDelay = netJitterDelay;
    }

    public long getNetTime() {
        return netTime;
    }

    public void setNetTime(long netTime) {
        this.netTime = netTime;
    }

    public long getNowDelayTime() {
        return nowDelayTime;
    }

    public void setNowDelayTime(long nowDelayTime) {
        this.nowDelayTime = nowDelayTime;
    }

    public int getOriginDecodeVariance() {
        return originDecodeVariance;
    }

    public void setOriginDecodeVariance(int originDecodeVariance) {
        this.originDecodeVariance = originDecodeVariance;
    }

    public int getOriginFrameRateDecode() {
        return originFrameRateDecode;
    }

    public void setOriginFrameRateDecode(int originFrameRateDecode) {
        this.originFrameRateDecode = originFrameRateDecode;
    }

    public int getOriginFrameRateReceived() {
        return originFrameRateReceived;
    }

    public void setOriginFrameRateReceived(int originFrameRateReceived) {
        this.originFrameRateReceived = originFrameRateReceived;
    }

    public int getOriginFrameRateRendered() {
        return originFrameRateRendered;
    }

    public void setOriginFrameRateRendered(int originFrameRateRendered) {
        this.originFrameRateRendered = originFrameRateRendered;
    }

    public long getOriginFreezeCount() {
        return originFreezeCount;
    }

    public void setOriginFreezeCount(long originFreezeCount) {
        this.originFreezeCount = originFreezeCount;
    }

    public long getOriginFreezeDuration() {
        return originFreezeDuration;
    }

    public void setOriginFreezeDuration(long originFreezeDuration) {
        this.originFreezeDuration = originFreezeDuration;
    }

    public long getOriginJankCount() {
        return originJankCount;
    }

    public void setOriginJankCount(long originJankCount) {
        this.originJankCount = originJankCount;
    }

    public long getOriginJankDuration() {
        return originJankDuration;
    }

    public void setOriginJankDuration(long originJankDuration) {
        this.originJankDuration = originJankDuration;
    }

    public int getOriginRenderVariance() {
        return originRenderVariance;
    }

    public void setOriginRenderVariance(int originRenderVariance) {
        this.originRenderVariance = originRenderVariance;
    }

    public long getPliSent() {
        return pliSent;
    }

    public void setPliSent(long pliSent) {
        this.pliSent = pliSent;
    }

    public int getPrivilinCpu() {
        return privilinCpu;
    }

    public void setPrivilinCpu(int privilinCpu) {
        this.privilinCpu = privilinCpu;
    }

    public long getRealFrameRateDecode() {
        return realFrameRateDecode;
    }

    public void setRealFrameRateDecode(long realFrameRateDecode) {
        this.realFrameRateDecode = realFrameRateDecode;
    }

    public long getRealFrameRateOutput() {
        return realFrameRateOutput;
    }

    public void setRealFrameRateOutput(long realFrameRateOutput) {
        this.realFrameRateOutput = realFrameRateOutput;
    }

    public int getReciveFrameCount() {
        return reciveFrameCount;
    }

    public void setReciveFrameCount(int reciveFrameCount) {
        this.reciveFrameCount = reciveFrameCount;
    }

    public int getRemoteToLocalClockOffset() {
        return remoteToLocalClockOffset;
    }

    public void setRemoteToLocalClockOffset(int remoteToLocalClockOffset) {
        this.remoteToLocalClockOffset = remoteToLocalClockOffset;
    }

    public int getRenderTime() {
        return renderTime;
    }

    public void setRenderTime(int renderTime) {
        this.renderTime = renderTime;
    }

    public int getRenderVariance() {
        return renderVariance;
    }

    public void setRenderVariance(int renderVariance) {
        this.renderVariance = renderVariance;
    }

    public long getStreamerInputFps() {
        return streamerInputFps;
    }

    public void setStreamerInputFps(long streamerInputFps) {
        this.streamerInputFps = streamerInputFps;
    }

    public long getStreamerSendFps() {
        return streamerSendFps;
    }

    public void setStreamerSendFps(long streamerSendFps) {
        this.streamerSendFps = streamerSendFps;
    }

    public long getStreamerSendKbps() {
        return streamerSendKbps;
    }

    public void setStreamerSendKbps(long streamerSendKbps) {
        this.streamerSendKbps = streamerSendKbps;
    }

    public int getSystemCpu() {
        return systemCpu;
    }

    public void setSystemCpu(int systemCpu) {
        this.systemCpu = systemCpu;
    }

    public long getTargetDelay() {
        return targetDelay;
    }

    public void setTargetDelay(long targetDelay) {
        this.targetDelay = targetDelay;
    }

    public long getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(long videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public int getVideoCaptureDelay() {
        return videoCaptureDelay;
    }

    public void setVideoCaptureDelay(int videoCaptureDelay) {
        this.videoCaptureDelay = videoCaptureDelay;
    }

    public int getVideoDecodeDelay() {
        return videoDecodeDelay;
    }

    public void setVideoDecodeDelay(int videoDecodeDelay) {
        this.videoDecodeDelay = videoDecodeDelay;
    }

    public int getVideoEncodeDelay() {
        return videoEncodeDelay;
    }

    public void setVideoEncodeDelay(int videoEncodeDelay) {
        this.videoEncodeDelay = videoEncodeDelay;
    }

    public int getVideoRenderDelay() {
        return videoRenderDelay;
    }

    public void setVideoRenderDelay(int videoRenderDelay) {
        this.videoRenderDelay = videoRenderDelay;
    }

    public long getOperationDelayMs() {
        return operationDelayMs;
    }

    public void setOperationDelayMs(long operationDelayMs) {
        this.operationDelayMs = operationDelayMs;
    }

    public long getVideoBytesReceived() {
        return videoBytesReceived;
    }

    public void setVideoBytesReceived(long videoBytesReceived) {
        // Order matters: the old value must move to last before the overwrite, or every difference
        // would be zero. On the first call last becomes 0, so the first difference is the whole
        // counter.
        this.lastVideoBytesReceived = this.videoBytesReceived;
        this.videoBytesReceived = videoBytesReceived;
    }

    public long getLastVideoBytesReceived() {
        return lastVideoBytesReceived;
    }

    public long getBytesAudioReceived() {
        return bytesAudioReceived;
    }

    public void setBytesAudioReceived(long bytesAudioReceived) {
        // Same order as the video counter: save the previous total, then take the new one.
        this.lastAudioBytesReceived = this.bytesAudioReceived;
        this.bytesAudioReceived = bytesAudioReceived;
    }

    public long getLastAudioBytesReceived() {
        return lastAudioBytesReceived;
    }

    public long getPacketsReceived() {
        return packetsReceived;
    }

    public void setPacketsReceived(long packetsReceived) {
        // Same order as the video counter, which getPacketsPercentDiff relies on.
        this.lastPacketsReceived = this.packetsReceived;
        this.packetsReceived = packetsReceived;
    }

    public long getPacketsLost() {
        return packetsLost;
    }

    public void setPacketsLost(long packetsLost) {
        // Same order as the video counter, which getPacketsLostRate relies on.
        this.lastPacketsLost = this.packetsLost;
        this.packetsLost = packetsLost;
    }

    /**
     * Packets received since the previous report.
     */
    public long getPacketsPercentDiff() {
        // A packet count, not a percentage. Reports of 1,200 then 1,300 give 100. It can go
        // negative if the counter drops.
        return packetsReceived - lastPacketsReceived;
    }

    /**
     * Percentage of packets lost since the previous report, e.g. 2 lost of 100 gives "2.0".
     */
    public String getPacketsLostRate() {
        // Lost packets are never counted as received, so lost plus received gives all packets sent
        // in the interval.
        long lost = packetsLost - lastPacketsLost;
        long total = lost + getPacketsPercentDiff();
        // Rejects an empty interval and a lost count that fell (for example after a counter
        // reset). This avoids division by zero and negative rates.
        if (total <= 0 || lost <= 0) {
            return "0";
        }
        // Rounds to one decimal. 1 lost of 300 gives round(3.33) / 10 = 0.3, and 3 lost of 100
        // gives 3.0.
        return String.valueOf(Math.round(lost * 1000.0 / total) / 10.0);
    }

    public long getTotalBitrate() {
        return totalBitrate;
    }

    /**
     * Bytes per interval on the active candidate pair. A new pair restarts the count, so the
     * first report on it gives no bitrate.
     */
    public void updateTotalBitrate(long bytesReceived, String localCandidateId, String remoteCandidateId, int intervalSec) {
        // The pair is the key that decides whether byte totals can be compared.
        String pair = localCandidateId + "-" + remoteCandidateId;
        // The first call always lands here, since candidatePair starts null. A non-positive
        // interval also resets, which keeps the division below from dividing by zero.
        if (!pair.equals(candidatePair) || intervalSec <= 0) {
            candidatePair = pair;
            totalBitrate = 0;
        } else {
            // In bytes per second. 1,500,000 then 2,100,000 bytes over 2 s gives 300,000.
            totalBitrate = (bytesReceived - totalBytesReceived) / intervalSec;
        }
        // Stored in both branches, so the next report measures from this one.
        totalBytesReceived = bytesReceived;
    }

    public void updateTotalBitrate(Map<String, Object> members, int intervalSec) {
        // A report without a byte total leaves the pair, the stored total and the last bitrate
        // unchanged.
        Object bytes = members.get("bytesReceived");
        if (bytes == null) {
            return;
        }
        // Long.parseLong throws NumberFormatException on non-integer text. A missing id becomes
        // "null" via String.valueOf, so such a pair still stays stable.
        updateTotalBitrate(Long.parseLong(bytes.toString()), String.valueOf(members.get("localCandidateId")),
                String.valueOf(members.get("remoteCandidateId")), intervalSec);
    }

    /**
     * Keeps the stall figures of a stats report that have no field of their own, by name.
     */
    public void fillJankInfo(String name, String value) {
        // A null name is dropped, but a null value is kept. A repeated name replaces its value and
        // keeps its first position.
        if (name != null) {
            jankInfo.put(name, value);
        }
    }

    public Map<String, String> getJankInfo() {
        // Returns the live map, so changes by the caller show up in this instance.
        return jankInfo;
    }

    /**
     * A sample is valid once a stats report has given a current delay.
     */
    public boolean isValid() {
        // A delay of zero or less counts as no sample, including the all-zero state of a fresh
        // instance.
        return delayTime > 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field as is. Strings are immutable and the rest are primitives,
        // so only the map needs its own copy.
        HmFrameDelayInfo info = (HmFrameDelayInfo) super.clone();
        // Gives the clone its own map, so later fillJankInfo calls on either object do not reach
        // the other.
        info.jankInfo = new LinkedHashMap<>(jankInfo);
        return info;
    }

    @Override
    public String toString() {
        // Lists only a few headline figures, not every field.
        return "HmFrameDelayInfo{delayTime=" + delayTime + ", decodeTime=" + decodeTime + ", renderTime=" + renderTime
                + ", gameFps=" + gameFps + ", videoBitrate=" + videoBitrate + ", packetsLost=" + packetsLost
                + ", rtt=" + currentRoundTripTime + ", codec=" + codecName + "}";
    }
}
