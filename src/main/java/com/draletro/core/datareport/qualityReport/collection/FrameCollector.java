/*
 * Collects frame-level events and transport statistics into one-second buckets, building a
 * per-minute FPS and jank report that is sent as report type 4800002. The record methods update
 * the volatile FrameCounters object, most of them only while enabled is true. Each tick of a
 * one-second PeriodTrigger swaps that object for a fresh one and folds the snapshot into the
 * FpsReportEntity in metrics, keyed by MathUtils.currentSecond. On the tick where that second is
 * 60, the entity is sent and replaced; onStop sends whatever remains and leaves metrics null.
 * Until start runs, nothing moves from counters into a report.
 */
package com.draletro.core.datareport.qualityReport.collection;

import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.qualityReport.QualityReportConfigCenter;
import com.draletro.core.datareport.qualityReport.QualityReportSender;
import com.draletro.core.datareport.qualityReport.entity.FpsReportEntity;
import com.draletro.core.datareport.qualityReport.helper.JitterDetector;
import com.draletro.core.datareport.qualityReport.helper.PeriodTrigger;
import com.draletro.core.datareport.qualityReport.helper.QualityReportBaseInfo;
import com.draletro.core.datareport.qualityReport.helper.TickListener;
import com.draletro.core.datareport.qualityReport.math.FrameRateWindow;
import com.draletro.core.datareport.qualityReport.math.MathUtils;
import com.draletro.play.utils.AppExecutors;

import io.welvilio.Stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class FrameCollector {

    /**
     * Created on the first start and reused afterwards.
     */
    private PeriodTrigger fpsTask;

    private boolean started = false;
    /**
     * Copied into each new FpsReportEntity through setBackground.
     */
    private boolean debugEnabled = false;
    /**
     * Gates most record and set methods. recordDecodeFrame and setStats ignore it.
     */
    private boolean enabled = true;

    /**
     * Receive and render use separate stutter detectors, so their timing histories do not mix.
     */
    private final JitterDetector receiveClassifier = new JitterDetector();
    private final JitterDetector renderClassifier = new JitterDetector();

    /**
     * Volatile, like counters and frameRateWindow, so the tick thread and callers see each
     * replacement. It becomes null after onStop.
     */
    private volatile FpsReportEntity metrics = new FpsReportEntity();
    private volatile FrameCounters counters;
    private volatile FrameRateWindow frameRateWindow;


    public FrameCollector() {
        // debugEnabled is still false at this point, so a new collector starts with background
        // off.
        metrics.setBackground(debugEnabled);
        counters = new FrameCounters();
        frameRateWindow = new FrameRateWindow();
    }

    public void resetCollection() {
    }

    private void sendReport(FpsReportEntity entity, long sendTime, long foregroundTime) {
        // The send runs on the network IO executor. Nothing is sent when the FPS report URL is
        // empty.
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String reportUrl = QualityReportConfigCenter.getInstance().getFpsReportUrl();
                if (TextUtils.isEmpty(reportUrl)) {
                    return;
                }
                entity.prepareLists();
                // The duration is fixed at 60000 ms, foregroundTime is truncated to int, and the
                // report mode comes from the entity itself.
                JSONObject base = QualityReportBaseInfo.fillBaseInfo(4800002,
                        entity.toJson(), 60000, sendTime, entity.getReportMode(), (int)foregroundTime);
                // Sends only when assembling the base info returned an object.
                if (base != null) {
                    QualityReportSender.getInstance().send(reportUrl,
                            base,
                            false,
                            QualityReportConfigCenter.getInstance().getConfigInfo().DETAIL_SENDER_FAIL_MAXCOUNT,
                            4800002);
                }
            }
        });
    }

    public void setBitrate(int bitrate) {
        if (enabled && counters != null) {
            counters.bitrate = bitrate;
        }
    }

    public void recordReceivedFrame(long timestamp) {
        if (enabled) {
            int type = receiveClassifier.checkStutter(timestamp);
            if (metrics != null) {
                // A classifier result of 2 counts as big jank and 1 as plain jank; any other
                // result counts neither.
                if (type == 2) {
                    metrics.receiveBigJankCount++;
                } else if (type == 1) {
                    metrics.receiveJankCount++;
                }
            }
            counters.receivedFrameCount++;

            // A lastReceiveTime of 0 means no earlier frame in this window. Because counters are
            // replaced every tick, the first frame of each second adds no interval; frames at 1000
            // and 1016 add 16.
            if (counters.lastReceiveTime != 0) {
                counters.receiveIntervals.add((int) (timestamp - counters.lastReceiveTime));
            }
            counters.lastReceiveTime = timestamp;
        }
    }

    public void recordPacket(long timestamp, int size) {
        if (enabled) {
            // Every packet increments both sentPackets and packetCount. sentPackets is reported as
            // decodedFps, while packetCount divides packetBytes.
            counters.sentPackets++;
            counters.packetCount++;
            counters.packetBytes += size;

            // Follows the same first-in-window rule as the receive intervals.
            if (counters.lastPacketTime != 0) {
                counters.packetIntervals.add((int) (timestamp - counters.lastPacketTime));
            }
            counters.lastPacketTime = timestamp;
        }
    }

    public void setStats(Stats stats) {
        // The stats are stored on the current counters only, so the next tick reads them and then
        // drops them with that snapshot.
        counters.stats = stats;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        if (metrics != null) {
            metrics.setBackground(debugEnabled);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void setEncodeFps(int fps) {
        if (enabled && counters != null) {
            counters.encodeFps = fps;
        }
    }

    public void recordRenderedFrame(long timestamp) {
        // A timestamp equal to the previous rendered one is skipped, so a repeated frame is not
        // counted twice within a window.
        if (enabled && counters.lastRenderTime != timestamp) {
            int type = renderClassifier.checkStutter(timestamp);
            // Big jank also bumps fastRenderCount, and jank bumps slowRenderCount. The tick
            // reports these as bigJankFps and jankFps.
            if (type == 2) {
                if (metrics != null) {
                    metrics.renderBigJankCount++;
                }
                counters.fastRenderCount++;
            } else if (type == 1) {
                if (metrics != null) {
                    metrics.renderJankCount++;
                }
                counters.slowRenderCount++;
            }
            counters.renderedFrameCount++;
            // Feeds the window behind presentationFps, which the tick reads and then resets.
            frameRateWindow.onFrame(timestamp);

            if (counters.lastRenderTime != 0) {
                counters.renderIntervals.add((int) (timestamp - counters.lastRenderTime));
            }
            counters.lastRenderTime = timestamp;
        }
    }

    public void recordDecodeFrame(long ts, int ms) {
        // Not gated by enabled. The time sum and count produce renderDelayed on the tick.
        counters.decodedFrameCount++;
        counters.decodeTimeSum += ms;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            resetCollection();
        }
    }

    public synchronized void start() {
        VIULogger.water(VIULogger.DEBUG, "QualityReport_FPS", "start");
        started = true;
        // Returning early keeps a running trigger from receiving a second listener.
        if (fpsTask != null && fpsTask.isRunning()) {
            VIULogger.water(VIULogger.WATER, "QualityReport_FPS", "QualityReportCollection_frame Running");
            return;
        }
        if (fpsTask == null) {
            fpsTask = new PeriodTrigger(1, TimeUnit.SECONDS, true, "QF-S");
        }
        fpsTask.start(new TickListener() {

            @Override
            public void onTick(long passedTimeMs) {
                // Counters are swapped before the snapshot is read, so new record calls target the
                // fresh object.
                FrameCounters snapshot = counters;
                counters = new FrameCounters();

                // This second index keys every per-second value written below.
                int second = MathUtils.currentSecond();
                if (metrics != null) {
                    // playTime grows by the elapsed time the trigger reports for this tick.
                    metrics.playTime += passedTimeMs;
                    // 收包FPS
                    metrics.receiveFps.put(second, snapshot.receivedFrameCount);
                    // 送解码FPS
                    metrics.decodedFps.put(second, snapshot.sentPackets);
                    // 渲染FPS
                    metrics.renderFps.put(second, snapshot.renderedFrameCount);
                    // Read here and reset a few lines below, so each value covers one tick.
                    metrics.presentationFps.put(second, frameRateWindow.getFps());
                    // BigJank 快速渲染帧
                    metrics.bigJankFps.put(second, snapshot.fastRenderCount);
                    // Jank 慢速渲染帧
                    metrics.jankFps.put(second, snapshot.slowRenderCount);
                    // 编码FPS
                    metrics.bitrate.put(second, snapshot.encodeFps);
                    // 音频码率
                    metrics.audioBitrate.put(second, snapshot.bitrate);
                    frameRateWindow.reset();

                    // The render count is also published to the shared stream state.
                    DataCenter.getInstance().getStreamState().setRenderFps(snapshot.renderedFrameCount);

                    // 解码耗时 = packetBytes / packetCount
                    if (snapshot.packetBytes != 0 && snapshot.packetCount != 0) {
                        // Uses integer division and requires both values to be nonzero, e.g. 3000
                        // bytes over 4 packets gives 750.
                        metrics.decodeDelayed.put(second, snapshot.packetBytes / snapshot.packetCount);
                    }

                    // 渲染耗时 = decodeTimeSum / decodedFrameCount
                    if (snapshot.decodeTimeSum != 0 && snapshot.decodedFrameCount != 0) {
                        // For example, decode times summing to 48 ms over 3 frames give 16.
                        metrics.renderDelayed.put(second, snapshot.decodeTimeSum / snapshot.decodedFrameCount);
                    }

                    // Gap statistics need at least one interval, which means two receive events in
                    // the window.
                    if (snapshot.receiveIntervals != null && !snapshot.receiveIntervals.isEmpty()) {
                        metrics.receiveFrameGapMax.put(second, MathUtils.max(snapshot.receiveIntervals));
                        metrics.receiveFrameGapMin.put(second, MathUtils.min(snapshot.receiveIntervals));
                        metrics.receiveFrameGapAvg.put(second, MathUtils.average(snapshot.receiveIntervals));
                    }


                    if (snapshot.packetIntervals != null && !snapshot.packetIntervals.isEmpty()) {
                        metrics.decodedFrameGapMax.put(second, MathUtils.max(snapshot.packetIntervals));
                        metrics.decodedFrameGapMin.put(second, MathUtils.min(snapshot.packetIntervals));
                        metrics.decodedFrameGapAvg.put(second, MathUtils.average(snapshot.packetIntervals));
                    }


                    if (snapshot.renderIntervals != null && !snapshot.renderIntervals.isEmpty()) {
                        metrics.renderFrameGapMax.put(second, MathUtils.max(snapshot.renderIntervals));
                        metrics.renderFrameGapMin.put(second, MathUtils.min(snapshot.renderIntervals));
                        metrics.renderFrameGapAvg.put(second, MathUtils.average(snapshot.renderIntervals));
                    }

                    if (snapshot.stats != null && snapshot.stats.getVideoRecvStats() != null) {
                        // Jank times and counts are added across ticks, so they hold totals for
                        // the whole report period. The puts below store one value per second.
                        metrics.assembleJankTime += snapshot.stats.getVideoRecvStats().getAssembleJankTime();
                        metrics.assembleJankCount += snapshot.stats.getVideoRecvStats().getAssembleJank();

                        metrics.assembleBigJankTime += snapshot.stats.getVideoRecvStats().getAssembleBigJankTime();
                        metrics.assembleBigJankCount += snapshot.stats.getVideoRecvStats().getAssembleBigJank();

                        metrics.decodeJankTime += snapshot.stats.getVideoRecvStats().getDecodeJankTime();
                        metrics.decodeJankCount += snapshot.stats.getVideoRecvStats().getDecodeJank();

                        metrics.decodeBigJankTime += snapshot.stats.getVideoRecvStats().getDecodeBigJankTime();
                        metrics.decodeBigJankCount += snapshot.stats.getVideoRecvStats().getDecodeBigJank();

                        metrics.rendererJankTime += snapshot.stats.getVideoRecvStats().getRendererJankTime();
                        metrics.rendererJankCount += snapshot.stats.getVideoRecvStats().getRendererJank();

                        metrics.rendererBigJankTime += snapshot.stats.getVideoRecvStats().getRendererBigJankTime();
                        metrics.rendererBigJankCount += snapshot.stats.getVideoRecvStats().getRendererBigJank();

                        // Bitrates are divided by 1024 and truncated to int, e.g. 2,560,000
                        // becomes 2500.
                        metrics.totalRecieveBitrate.put(second, (int) (snapshot.stats.getTotalReceivedBitrate() / 1024));
                        metrics.videoFecRecieveBitrate.put(second, (int) (snapshot.stats.getVideoRecvStats().getFecBitrate() / 1024));
                        metrics.videoRtxRecieveBitrate.put(second, (int) (snapshot.stats.getVideoRecvStats().getRetransmitBitrate() / 1024));
                        metrics.videoAvgAssembleDelay.put(second, (int) snapshot.stats.getVideoRecvStats().getAvgAssembleMs());
                        metrics.videoMaxAssembleDelay.put(second, (int) snapshot.stats.getVideoRecvStats().getMaxAssembleMs());
                        metrics.videoAvgQueueOrScheduleDelay.put(second, (int) snapshot.stats.getVideoRecvStats().getAvgQueueOrScheduleMs());
                        metrics.videoMaxQueueOrScheduleDelay.put(second, (int) snapshot.stats.getVideoRecvStats().getMaxQueueOrScheduleMs());
                        metrics.videoAvgDecodeDelay.put(second, (int) snapshot.stats.getVideoRecvStats().getAvgDecodeMs());
                        metrics.videoMaxDecodeDelay.put(second, (int) snapshot.stats.getVideoRecvStats().getMaxDecodeMs());
                        metrics.videoAvgRecvStartToDecodeEndDelay.put(second, (int) snapshot.stats.getVideoRecvStats().getAvgRecvStartToDecodeEndMs());
                        metrics.videoMaxRecvStartToDecodeEndDelay.put(second, (int) snapshot.stats.getVideoRecvStats().getMaxRecvStartToDecodeEndMs());
                        metrics.videoAvgRecvStartToRendererEndDelay.put(second, (int) snapshot.stats.getVideoRecvStats().getAvgRecvStartToRendererEndMs());
                        metrics.videoMaxRecvStartToRendererEndDelay.put(second, (int) snapshot.stats.getVideoRecvStats().getMaxRecvStartToRendererEndMs());
                        // Received and decoded frame rates are put again for the same second,
                        // after the counter-based values written above.
                        metrics.receiveFps.put(second, snapshot.stats.getVideoRecvStats().getFrameRateReceived());
                        metrics.decodedFps.put(second, snapshot.stats.getVideoRecvStats().getFrameRateDecoded());
                        // The loss rate is scaled by 1000 and truncated, e.g. 0.0257 becomes 25.
                        metrics.packetLossRate.put(second, (int) (snapshot.stats.getRecvSideLossRate() * 1000.0));
                        metrics.roundTripTime.put(second, (int) snapshot.stats.getRoundTripMs());

                        // 视频总码率
                        metrics.bitrate.put(second, (int) (snapshot.stats.getVideoRecvStats().getTotalBitrate() / 1024));
                    }

                    // Control-channel delays are copied as given, with no unit conversion.
                    if (snapshot.stats != null && snapshot.stats.getDataChannelStats() != null) {
                        metrics.controlSendAvgAppProcessDelay.put(second, snapshot.stats.getDataChannelStats().getSendAvgAppProcessMs());
                        metrics.controlSendMaxAppProcessDelay.put(second, snapshot.stats.getDataChannelStats().getSendMaxAppProcessMs());
                        metrics.controlSendAvgNetworkScheduleDelay.put(second, snapshot.stats.getDataChannelStats().getSendAvgNetworkScheduleMs());
                        metrics.controlSendMaxNetworkScheduleDelay.put(second, snapshot.stats.getDataChannelStats().getSendMaxNetworkScheduleMs());
                        metrics.controlSendAvgQueueDelay.put(second, snapshot.stats.getDataChannelStats().getSendAvgQueueDelayMs());
                        metrics.controlSendMaxQueueDelay.put(second, snapshot.stats.getDataChannelStats().getSendMaxQueueDelayMs());
                        metrics.controlSendAvgDelay.put(second, snapshot.stats.getDataChannelStats().getSendAvgDelayMs());
                        metrics.controlSendMaxDelay.put(second, snapshot.stats.getDataChannelStats().getSendMaxDelayMs());
                    }

                    if (snapshot.stats != null && snapshot.stats.getAudioRecvStats() != null) {
                        metrics.audioRecieveFecBitrate.put(second, (int) (snapshot.stats.getAudioRecvStats().getFecBitrate() / 1024));
                        // audioBitrate is put again for the same second, after the
                        // snapshot.bitrate value written earlier.
                        metrics.audioBitrate.put(second, (int) (snapshot.stats.getAudioRecvStats().getTotalBitrate() / 1024));
                    }
                } else {
                    // Without an entity the window is still reset, so it never spans ticks.
                    frameRateWindow.reset();
                }

                // At second 60 the finished entity is sent with the current time and its
                // foreground time. A new entity carrying debugEnabled then starts the next period,
                // even when metrics was null.
                if (second == 60) {
                    FpsReportEntity tempReportEntity = metrics;
                    metrics = new FpsReportEntity();
                    metrics.setBackground(debugEnabled);
                    if (tempReportEntity != null) {
                        sendReport(tempReportEntity, System.currentTimeMillis(), tempReportEntity.getForegroundTime());
                    }

                }
            }

            @Override
            public void onStop(long delayTimeMs) {
                // metrics is cleared before sending, so later ticks skip folding until second 60
                // creates a new entity. playTime gains the final partial delay.
                FpsReportEntity tempReportEntity = metrics;
                metrics = null;
                if (tempReportEntity == null) {
                    return;
                }
                tempReportEntity.playTime += delayTimeMs;
                sendReport(tempReportEntity, System.currentTimeMillis(), tempReportEntity.getForegroundTime());
            }
        });
    }

    public void stop() {
        VIULogger.water(VIULogger.DEBUG, "QualityReport_FPS", "stop");
        // fpsTask exists only after start.
        if (started) {
            fpsTask.stop();
        }
        started = false;
    }

    public void pause() {
        if (started) {
            // Releases the trigger without clearing started, so a later stop still reaches it.
            fpsTask.release();
        }
    }

    /**
     * One tick's worth of raw counts and intervals. The tick replaces this object rather than
     * clearing it.
     */
    public static class FrameCounters {
        // 收包帧数
        private volatile int receivedFrameCount;
        /**
         * Counted per packet and reported as decodedFps.
         */
        private volatile int sentPackets;
        private volatile int renderedFrameCount;
        private volatile int packetCount;
        private volatile int decodedFrameCount;
        // 编码FPS
        private volatile int encodeFps;
        /**
         * Reported as audioBitrate unless audio stats put a value for the same second.
         */
        private volatile int bitrate;
        private volatile Stats stats;
        private volatile int fastRenderCount = 0;
        private volatile int slowRenderCount = 0;
        /**
         * Each interval list is wrapped with Collections.synchronizedList, so individual appends
         * lock the list.
         */
        private List<Integer> receiveIntervals = Collections.synchronizedList(new ArrayList<Integer>());
        private List<Integer> packetIntervals = Collections.synchronizedList(new ArrayList<Integer>());
        private List<Integer> renderIntervals = Collections.synchronizedList(new ArrayList<Integer>());
        /**
         * A value of 0 means no event yet in this window.
         */
        private volatile long lastReceiveTime = 0;
        private volatile long lastPacketTime = 0;
        private volatile long lastRenderTime = 0;
        /**
         * Sum of packet sizes, held as an int.
         */
        private volatile int packetBytes = 0;
        private volatile int decodeTimeSum = 0;
    }
}
