/*
 * Gathers stream-quality measurements and fans each incoming event out to up to seven
 * sub-collectors. Most calls are guarded by that collector's started or running flag, so
 * collectors not turned on in start() ignore them. start() enables collectors from the downloaded
 * config and launches the RttSender probe loop, whose callbacks feed round-trip times into the
 * delay and detail collectors. stop() shuts the loop and the collectors down, and
 * resetCollectors() is the periodic step. Per-sample timestamps from the set*Start/set*End methods
 * live in an LRU cache until computeSample turns them into durations, while StreamFigures keeps
 * plain latest values in volatile fields.
 */
package com.draletro.core.datareport.qualityReport;

import android.util.LruCache;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.QualityStatPacket;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.qualityReport.collection.DetailCollector;
import com.draletro.core.datareport.qualityReport.collection.FrameCollector;
import com.draletro.core.datareport.qualityReport.collection.MultiAreaRttCollection;
import com.draletro.core.datareport.qualityReport.collection.PacketCollector;
import com.draletro.core.datareport.qualityReport.collection.QualityReportCollection;
import com.draletro.core.datareport.qualityReport.collection.QualityReportCollector;
import com.draletro.core.datareport.qualityReport.collection.DetailQualityCollector;
import com.draletro.core.datareport.qualityReport.entity.DelayStats;
import com.draletro.core.datareport.qualityReport.helper.RttSender;
import com.draletro.core.utils.SystemUtils;

import io.welvilio.Stats;

import java.util.List;

public class QualityCollector {

    /**
     * Each collector is built together with this object; start() later decides which ones are
     * started, and the guards in the methods below check that state.
     */
    QualityReportCollector delayCollector = new QualityReportCollector();
    DetailCollector detailCollector = new DetailCollector();
    FrameCollector frameCollector = new FrameCollector();
    QualityReportCollection platformCollector = new QualityReportCollection();

    PacketCollector packetCollector = new PacketCollector();

    DetailQualityCollector rttLossCollector = new DetailQualityCollector();

    MultiAreaRttCollection customCollector = new MultiAreaRttCollection();

    /**
     * Timestamps for one sample id. A field left at 0 means the stamp never arrived, which
     * elapsedMs treats as missing. Records are created lazily by getSample when the first stamp
     * for an id arrives.
     */
    public class SampleRecord{
        int sampleId;
        long rttSentAt;
        long rttRecvAt;

        long decodeStartAt;
        long decodeEndAt;

        long renderStartAt;
        long renderEndAt;

        long stallStartAt;
        long stallEndAt;

        long bufferStartAt;
        long bufferEndAt;

        long frameStartAt;
        long frameEndAt;
    }

    /**
     * Holds at most 300 records, and inserting beyond that evicts the least recently used one. A
     * sample whose stamps arrive too far apart can therefore lose its earlier stamps and start
     * over with an empty record.
     */
    LruCache<Integer, SampleRecord> rttSamples = new LruCache<>(300);
    /**
     * Returns end - start, or -1 when either stamp is 0 (unset) or the span is negative; callers
     * treat -1 as "skip this duration". Example: 1000 and 1040 give 40, while 1040 and 1000 give
     * -1, as do 0 and 1040.
     */
    long elapsedMs(long start, long end) {
        if (start == 0 || end == 0) {
            return -1;
        }
        if (end < start) {
            return -1;
        }
        return end - start;
    }

    public DelayStats getReport() {

        return platformCollector.getLatestEntry();
    }
    public void setPlatformCode(int code) {

        platformCollector.addDelayRecord(code);
    }
    /**
     * Forwarded to both loss-counting collectors with no started check, so they receive counts
     * even before start().
     */
    public void onRttLoss(int lossCount, int sentCount )
    {
        if(rttLossCollector != null){
            rttLossCollector.addPacketCounts( lossCount, sentCount);
        }
        if (packetCollector != null){
            packetCollector.addPacketCounts(lossCount, sentCount);
        }

    }
    /**
     * delayCollector, detailCollector and packetCollector are stamped with the current time from
     * SystemUtils.getCurrentTime(); only frameCollector gets the caller's timestampMs.
     */
    public synchronized void recordSample(int type, int sampleId,long timestampMs) {
        long now = SystemUtils.getCurrentTime();
        if (delayCollector.isRunning()) {
            delayCollector.onPacketSent(type,sampleId, now);
        }
        if (detailCollector.isStarted()) {
            detailCollector.recordFrameReceived(type,sampleId, now);
        }
        if (frameCollector.isStarted()) {
            frameCollector.recordReceivedFrame(timestampMs);
        }
        if (packetCollector.isStarted()){
            packetCollector.onFrameReceived(type,sampleId, now);
        }
    }
    /**
     * Stamps are stored only while detailCollector is started, because computeSample, the sole
     * reader of these records, is gated on the same check.
     */
    public synchronized void setBufferEnd(int sampleId, long timestamp) {
        if (detailCollector.isStarted()) {
            SampleRecord sampleRecord = getSample(sampleId);
            if (sampleRecord != null) {
                sampleRecord.bufferEndAt = timestamp;
            }
        }
    }
    public void recordFrame(int sampleId, long timestamp, int flags) {
        if (frameCollector.isStarted()) {
            frameCollector.recordPacket(timestamp, flags);
        }
    }

    /**
     * Clamps the delay to 999 before fanning it out, so 1500 is recorded as 999. Smaller values,
     * negatives included, pass through unchanged. The same clamped value reaches the detail,
     * delay, packet and RTT-loss collectors.
     */
    public synchronized void setIntervalMs(long rtt) {
        if (rtt > 999) {
            rtt = 999;
        }
        if (detailCollector.isStarted()) {
            detailCollector.recordOpDelay(rtt);
        }

        if (delayCollector.isRunning()) {
            delayCollector.onOpDelay(rtt);
        }
        if (packetCollector.isStarted()) {
            packetCollector.recordOpDelay(rtt);
        }
        if (rttLossCollector.isStarted()) {
            rttLossCollector.recordRtt( rtt);
        }
    }

    public void onStreamEvent(QualityStatPacket packet) {
        if (platformCollector.isStarted()) {
            platformCollector.handleStreamPacket(packet);
        }
    }

    public void recordStats(Stats stats) {
        if (frameCollector.isStarted()) {
            frameCollector.setStats(stats);
        }
    }
    /**
     * Unguarded: the packet collector gets the list whether or not it was started, as with
     * removeTrackedPackets and ackTrackedPackets.
     */
    public void setTrackedPackets(List<Integer> frames)
    {
        if(packetCollector != null){
            packetCollector.addTrackedPackets(frames);
        }
    }
    /**
     * The same flag goes to each started collector under that collector's own method
     * (resetWindows, setPaused and so on). customCollector gets it whenever the field is set,
     * whether or not it is measuring.
     */
    public synchronized void setEnabled(boolean enabled) {
        if (delayCollector.isRunning()) {
            delayCollector.resetWindows(enabled);
        }
        if (detailCollector.isStarted()) {
            detailCollector.resetDecodeIntervals(enabled);
        }
        if (frameCollector.isStarted()) {
            frameCollector.setDebugEnabled(enabled);
        }
        if (packetCollector.isStarted()) {
            packetCollector.setEnabled(enabled);
        }
        if (rttLossCollector.isStarted()) {
            rttLossCollector.setForeground( enabled);
        }
        if(customCollector != null){
            customCollector.setEnabled(enabled);
        }
        if (platformCollector.isStarted()) {
            platformCollector.setPaused(enabled);
        }
    }

    /**
     * Like setEnabled, broadcasts one flag to every started collector, but customCollector is not
     * told.
     */
    public synchronized void onStateChanged(boolean state) {
        if (delayCollector.isRunning()) {
            delayCollector.resetAll(state);
        }
        if (detailCollector.isStarted()) {
            detailCollector.resetIntervals(state);
        }
        if (frameCollector.isStarted()) {
            frameCollector.setEnabled(state);
        }
        if (packetCollector.isStarted()) {
            packetCollector.onStateChanged(state);
        }
        if (rttLossCollector.isStarted()) {
            rttLossCollector.setEnabled(state);
        }
        if (platformCollector.isStarted()) {
            platformCollector.setResetOnEnable(state);
        }
    }

    /**
     * The delay, detail, frame and RTT-loss collectors start only when their config flag is set,
     * while packet, platform and custom always start. The config read here is whatever
     * QualityReportConfigCenter holds at call time, which is still the default object if the
     * download has not finished.
     */
    public synchronized void start()
    {
        if (QualityReportConfigCenter.getInstance().getConfigInfo().isPlatformEnabledSystem()) {
            delayCollector.start();
        }
        if (QualityReportConfigCenter.getInstance().getConfigInfo().isDetailEnabledSystem()) {
            detailCollector.start();
        }
        if (QualityReportConfigCenter.getInstance().getConfigInfo().isFrameEnabledSystem()) {
            frameCollector.start();
        }
        // Started unconditionally, so the guards on these two collectors elsewhere pass after any
        // start().
        packetCollector.start();
        platformCollector.start();

        if (QualityReportConfigCenter.getInstance().getConfigInfo().isRTTLOSSRATEEnabledSystem()) {
            rttLossCollector.start();
        }
        if(customCollector != null){
            customCollector.startMeasurement();
        }
        int probeInterval;
        // A settings value of 0 means "not set" and falls back to the config's interval. For
        // example, periodMs 0 uses RTT_PING_INTERVAL_MS, and periodMs 500 uses 500; the timeout
        // below follows the same rule.
        if(DataCenter.getInstance().getSettings().periodMs == 0){
            probeInterval = QualityReportConfigCenter.getInstance().getConfigInfo().RTT_PING_INTERVAL_MS;
        }else {
            probeInterval = DataCenter.getInstance().getSettings().periodMs;
        }

        int probeTimeout;
        if(DataCenter.getInstance().getSettings().timeoutMs == 0){
            probeTimeout = QualityReportConfigCenter.getInstance().getConfigInfo().RTT_PING_TIMOUT_MS;
        }else {
            probeTimeout = DataCenter.getInstance().getSettings().timeoutMs;
        }

        // Taken from settings as is, with no config fallback, unlike the interval and timeout.
        int probeCount = DataCenter.getInstance().getSettings().timeoutTotal;
        RttSender.getInstance().start(probeInterval,
                probeTimeout, probeCount, new RttSender.Callback2() {
            // A lost probe is reported as an RTT of -1 to both RTT consumers.
            @Override
            public void onTimeout() {
                if (delayCollector.isRunning()) {
                    delayCollector.onRttSample(-1);
                }
                if (detailCollector.isStarted()) {
                    detailCollector.setRtt(-1);
                }
            }

            // Only delayCollector is told when a probe goes out.
            @Override
            public void onProbe(long sendAt) {
                if (delayCollector.isRunning()) {
                    delayCollector.onRttSend(sendAt);
                }
            }

            @Override
            public void onRttSample(long rttSource, int rtt) {
                if (delayCollector.isRunning()) {
                    delayCollector.onRttSample(rtt);
                }
                if (detailCollector.isStarted()) {
                    detailCollector.setRtt(rtt);
                }
            }
        });
    }
    /**
     * Forwards the WebRTC round-trip and loss readings to the RTT-loss collector whatever its
     * started state, after logging them at debug level.
     */
    public synchronized void setWebrtcRtt( int nowRtt,int videoRTLossRate) {
        VIULogger.water(VIULogger.DEBUG, "QualityReportCollection_rtt_loss_op_delay4", "setWebrtcRtt: nowRtt = " + nowRtt + ", videoRTLossRate = " + videoRTLossRate);
        if(rttLossCollector != null){
            rttLossCollector.recordWebrtcRtt( nowRtt);
            rttLossCollector.recordWebrtcLoss( videoRTLossRate);
        }

    }
    /**
     * With setBufferEnd this forms the pair that computeSample reports through recordDecodeDelay.
     */
    public synchronized void setBufferStart(int sampleId, long timestamp) {
        if (detailCollector.isStarted()) {
            SampleRecord sampleRecord = getSample(sampleId);
            if (sampleRecord != null) {
                sampleRecord.bufferStartAt = timestamp;
            }
        }
    }
    public synchronized void recordFrameDelay(int sampleId, long timestamp ,int flag) {
        if (frameCollector.isStarted()) {
            frameCollector.recordDecodeFrame(timestamp,flag);
        }
    }
    /**
     * Same 999 clamp as setIntervalMs, but only the RTT-loss collector receives the value.
     */
    public synchronized void setRttInterval(long rtt) {
        if (rtt > 999) {
            rtt = 999;
        }

        if (rttLossCollector.isStarted()) {
            rttLossCollector.recordOpDelay(rtt);
        }
    }

    public void setBitrate(int kbps) {

        if (frameCollector.isStarted()) {
            frameCollector.setBitrate(kbps);
        }
    }

    /**
     * Sample id 0 yields null, so every timestamp setter silently ignores it. Otherwise the cached
     * record is returned, or a new one is created, stored and returned, which is how the first
     * stamp for an id creates its record.
     */
    synchronized SampleRecord getSample(int sampleId) {
        if(sampleId == 0){
            return null;
        }
        SampleRecord sample = null;
        // If the lookup throws, sample stays null and a fresh record replaces whatever was cached.
        try{
            sample = rttSamples.get(sampleId);
        }
        catch (Exception ex){

        }
        if (sample == null) {
            sample = new SampleRecord();
            sample.sampleId = sampleId;
            rttSamples.put(sampleId, sample);
        }

        return sample;
    }

    /**
     * The probe sender is stopped before the collectors it feeds. Only started collectors are
     * stopped, and customCollector only while it is measuring.
     */
    public synchronized void stop() {
        RttSender.getInstance().stop();
        if (delayCollector.isRunning()) {
            delayCollector.stop();
        }

        if (detailCollector.isStarted()) {
            detailCollector.stop();
        }
        if (frameCollector.isStarted())
        {
            frameCollector.stop();
        }
        if (packetCollector.isStarted()){
            packetCollector.stop();
        }
        if (rttLossCollector.isStarted() ) {
            rttLossCollector.stop();
        }
        if (platformCollector.isStarted()) {
            platformCollector.stop();
        }
        if (customCollector.isMeasuring()){
            customCollector.stopMeasurement();
        }
    }

    /**
     * Each collector gets its own SystemUtils.getCurrentTime() reading, so the two times can
     * differ by the gap between the calls.
     */
    public synchronized void recordDetail(int sampleId, int type) {
        if (delayCollector.isRunning()) {
            delayCollector.onIdrEvent(sampleId, type, SystemUtils.getCurrentTime());
        }

        if (detailCollector.isStarted()) {
            detailCollector.recordFrameType(sampleId, type, SystemUtils.getCurrentTime());
        }
    }

    /**
     * Pairs with setRenderStart for the span computeSample reports through recordReceiveDelay.
     */
    public synchronized void setRenderEnd(int sampleId, long timestamp) {
        if (detailCollector.isStarted()) {
            SampleRecord sampleRecord = getSample(sampleId);
            if (sampleRecord != null) {
                sampleRecord.renderEndAt = timestamp;
            }
        }
    }
    public void removeTrackedPackets(List<Integer> frames)
    {
        if(packetCollector != null){
            packetCollector.removeTrackedPackets(frames);
        }
    }
    public void ackTrackedPackets(List<Integer> frames)
    {
        if(packetCollector != null){
            packetCollector.ackTrackedPackets(frames);
        }
    }
    /**
     * Periodic step driven by QualityReportManager's repeating timeout while reporting is started.
     * Each active collector is flushed, paused or resumed as its own method defines, and
     * RttSender.tick() runs after all of them.
     */
    public synchronized void resetCollectors() {
        if (delayCollector.isRunning()) {
            delayCollector.onForegroundChanged();
        }

        if (detailCollector.isStarted()) {
            detailCollector.flush();
        }

        if (frameCollector.isStarted()) {
            frameCollector.pause();
        }
        if(packetCollector.isStarted()){
            packetCollector.flush();
        }

        if (rttLossCollector.isStarted()) {
            rttLossCollector.flush();
        }

        if (platformCollector.isStarted()) {
            platformCollector.resume();
        }
        if(customCollector.isMeasuring()) {
            customCollector.onPause();
        }

        RttSender.getInstance().tick();
    }

    /**
     * Unguarded, like the other plain forwarders, so the RTT-loss collector gets the level even
     * before start().
     */
    public void setNetworkLevel(int level) {
        if(rttLossCollector != null){
            rttLossCollector.setWebrtcRate(level);
        }
    }

    public synchronized void setRenderStart(int sampleId, long timestamp) {
        if (detailCollector.isStarted()) {
            SampleRecord sampleRecord = getSample(sampleId);
            if (sampleRecord != null) {
                sampleRecord.renderStartAt = timestamp;
            }
        }
    }

    /**
     * Only forwards level to the RTT-loss collector's recordPartnerRtt, unguarded.
     */
    public void resetRttLoss(int level) {
        if(rttLossCollector != null){
            rttLossCollector.recordPartnerRtt( level);
        }
    }

    /**
     * Stamps frameEndAt, then turns each start/end pair into a duration with elapsedMs and reports
     * it to detailCollector. Pairs with a missing stamp or a negative span are skipped. The
     * mapping is: rtt pair to recordEncodeDelay, decode pair to recordPackDelay, render pair to
     * recordReceiveDelay, stall pair to recordUnpackDelay, buffer pair to recordDecodeDelay, frame
     * pair to recordRenderDelay, and render start to frame end to recordSdkDelay. The record stays
     * in the cache afterwards.
     */
    public synchronized void computeSample(int sampleId, long timestamp) {
        if (detailCollector.isStarted()) {
            SampleRecord sampleRecord = getSample(sampleId);
            if (sampleRecord == null) {
                return;
            }

            // frame
            sampleRecord.frameEndAt = timestamp;
            // If the end precedes the start or the span exceeds 1000, the end becomes
            // SystemUtils.getElapsedMillis(). For example, start 5000 with timestamp 4900 takes
            // the replacement, while start 5000 with timestamp 5300 keeps 5300 and gives a span of
            // 300. With frameStartAt unset (0), a large timestamp also triggers the replacement,
            // but the frame span is then skipped because its start is 0.
            if (sampleRecord.frameStartAt > sampleRecord.frameEndAt
                    || (sampleRecord.frameEndAt - sampleRecord.frameStartAt) > 1000) {
                sampleRecord.frameEndAt = SystemUtils.getElapsedMillis();
            }

            // now is the single report time for all seven durations; from here on, timestamp is
            // reused to hold each computed duration.
            long now = SystemUtils.getCurrentTime();
            // rtt
            timestamp = elapsedMs(sampleRecord.rttSentAt, sampleRecord.rttRecvAt);
            if (timestamp != -1) {
                detailCollector.recordEncodeDelay(now, sampleId, timestamp);
            }
            // decode
            timestamp = elapsedMs(sampleRecord.decodeStartAt, sampleRecord.decodeEndAt);
            if (timestamp != -1) {
                detailCollector.recordPackDelay(now, sampleId, timestamp);
            }
            // render
            timestamp = elapsedMs(sampleRecord.renderStartAt, sampleRecord.renderEndAt);
            if (timestamp != -1) {
                detailCollector.recordReceiveDelay(now, sampleId, timestamp);
            }
            // 卡顿
            timestamp = elapsedMs(sampleRecord.stallStartAt, sampleRecord.stallEndAt);
            if (timestamp != -1) {
                detailCollector.recordUnpackDelay(now, sampleId, timestamp);
            }

            // 解码
            timestamp = elapsedMs(sampleRecord.bufferStartAt, sampleRecord.bufferEndAt);
            if (timestamp != -1) {
                detailCollector.recordDecodeDelay(now, sampleId, timestamp);
            }

            // 显示
            timestamp = elapsedMs(sampleRecord.frameStartAt, sampleRecord.frameEndAt);
            if (timestamp != -1) {
                detailCollector.recordRenderDelay(now, sampleId, timestamp);
            }

            // 渲染＋渲染回调
            timestamp = elapsedMs(sampleRecord.renderStartAt, sampleRecord.frameEndAt);
            // Measured against the frame end as possibly replaced above, so an out-of-range frame
            // end changes this span too.
            if (timestamp != -1) {
                detailCollector.recordSdkDelay(now, sampleId, timestamp);
            }
        }
    }

    /**
     * Forwards areaId to the custom collector's addRttSample whenever the field is set, with no
     * measuring check.
     */
    public void setCustomMode(int areaId) {
        if (customCollector != null) {
            customCollector.addRttSample(areaId);
        }
    }

    public synchronized void setFrameStart(int sampleId, long timestamp) {
        if (detailCollector.isStarted()) {
            SampleRecord sampleRecord = getSample(sampleId);
            if (sampleRecord != null) {
                sampleRecord.frameStartAt = timestamp;
            }
        }
    }

    /**
     * Neither synchronized nor gated on platformCollector being started.
     */
    public void setFrameInterval(int millis) {
        platformCollector.addJitterRecord(millis);
    }

    public synchronized void setStallEnd(int sampleId, long timestamp) {
        if (detailCollector.isStarted()) {
            SampleRecord sampleRecord = getSample(sampleId);
            if (sampleRecord != null) {
                sampleRecord.stallEndAt = timestamp;
            }
        }
    }

    /**
     * startSample goes to recordRttSample on both the RTT-loss and packet collectors, with no
     * started check.
     */
    public void clearPackets(int startSample)
    {

        if(rttLossCollector != null){
            rttLossCollector.recordRttSample(startSample);
        }
        if (packetCollector != null){
            packetCollector.recordRttSample(startSample);
        }
    }

    public synchronized void setStallStart(int sampleId, long timestamp) {
        if (detailCollector.isStarted()) {
            SampleRecord sampleRecord = getSample(sampleId);
            if (sampleRecord != null) {
                sampleRecord.stallStartAt = timestamp;
            }
        }
    }

    /**
     * Negative levels are clamped to 0, so -3 becomes 0. The same value then reaches four
     * collectors through setSampleBitrate, setNetworkKbps, setFps and setEncodeFps.
     */
    public synchronized void setDetailLevel(int level) {
        if (level < 0) {
            level = 0;
        }

        if (delayCollector.isRunning()) {
            delayCollector.setSampleBitrate(level);
        }

        if (detailCollector.isStarted()) {
            detailCollector.setNetworkKbps(level);
        }
       if (packetCollector.isStarted()) {
            packetCollector.setFps(level);
        }
        if(frameCollector.isStarted()){
            frameCollector.setEncodeFps(level);
        }
    }

    /**
     * Returns at once while the connection info reports the background state, so no collector sees
     * rendered frames then.
     */
    public synchronized void recordLatency(int anchorSample, long anchorTime) {

       if( DataCenter.getInstance().getConnectionInfo().isOnBack() ){
           return;
       }
        if (delayCollector.isRunning()) {
            delayCollector.onFrameSent(anchorSample, anchorTime);
        }

        if (detailCollector.isStarted()) {
            detailCollector.recordFrameRendered(anchorSample, anchorTime);
        }
        if (frameCollector.isStarted()){
            frameCollector.recordRenderedFrame(anchorTime);
        }
       if (packetCollector.isStarted()) {
            packetCollector.onFrameRendered(anchorSample, anchorTime);
        }
    }

    /**
     * Per-second render and send frame rates the stream server measured (quality stat packets,
     * commands 1 and 2); the latest lists are kept for the reports.
     */
    List<Integer> serverRenderFps;
    List<Integer> serverSendFps;

    /**
     * Stores the caller's list reference as given; later changes the caller makes to that list
     * show up here.
     */
    public synchronized void setRenderFps(List<Integer> fps) {
        serverRenderFps = fps;
    }

    public synchronized void setSendFps(List<Integer> fps) {
        serverSendFps = fps;
    }


    /**
     * Latest per-second stream figures the player and the stats reporters push in.
     */
    public static class StreamFigures {
        public volatile int forwardDelay;
        public volatile int disorderCount;
        public volatile int decodeDelay;
        public volatile int responseDelay;
        public volatile int rttState;
        public volatile int rttStateValue;
        public volatile int areaRtt;
        public volatile int multiAreaRtt;
        public volatile boolean connected;
        public volatile int frameLoss;
        public volatile int statValue;
        public volatile int statType;
        public volatile int lostFrames;
        public volatile int hitchCount;
        public volatile int packetDelay;
        public volatile int decodeTime;
    }

    /**
     * One instance per collector, so when QualityReportManager.init() builds a new collector these
     * figures start over at their defaults.
     */
    final StreamFigures figures = new StreamFigures();

    /**
     * These setters take no lock and rely on the volatile fields for visibility to readers on
     * other threads.
     */
    public void setForwardDelay(int delay) {
        figures.forwardDelay = delay;
    }

    public void setDisorderCount(int count) {
        figures.disorderCount = count;
    }

    public void setDecodeDelay(int delay) {
        figures.decodeDelay = delay;
    }

    public void setResponseDelay(int delay) {
        figures.responseDelay = delay;
    }

    /**
     * These are two separate volatile stores, so a reader between them can see the new state
     * alongside the old value; recordStat and recordPacketDelay behave the same way.
     */
    public void setRttState(int state, int value) {
        figures.rttState = state;
        figures.rttStateValue = value;
    }

    public void setAreaRtt(int rtt) {
        figures.areaRtt = rtt;
    }

    public void setMultiAreaRtt(int rtt) {
        figures.multiAreaRtt = rtt;
    }

    public void setConnected(boolean connected) {
        figures.connected = connected;
    }

    public void setFrameLoss(int frameLoss) {
        figures.frameLoss = frameLoss;
    }

    public void recordStat(int value, int type) {
        figures.statValue = value;
        figures.statType = type;
    }

    public void recordFrameLoss(int lostFrames) {
        figures.lostFrames = lostFrames;
    }

    public void recordPacketDelay(int hitchCount, int packetDelay) {
        figures.hitchCount = hitchCount;
        figures.packetDelay = packetDelay;
    }

    public void recordDecodeTime(int decodeTime) {
        figures.decodeTime = decodeTime;
    }
}
