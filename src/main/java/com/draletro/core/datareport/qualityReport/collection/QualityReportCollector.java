/*
 * Aggregates platform streaming quality over a configurable report period. Event callbacks (RTT
 * samples, packet and frame sends, IDR events, op delay) update two holders under the collector's
 * lock: ReportCounters, which is replaced every second, and ReportStats, which collects samples
 * for the whole period. A one-second PeriodTrigger started by start() turns the counters into
 * per-second samples in ReportStats. Whenever the second value is a multiple of
 * PLATFORM_REPORT_FREQ_SEC, it calls report, which detaches the current data and stats, installs
 * fresh ones, and has sendReport fill QualityReportData_platform and send it as event 4800000.
 * When the trigger stops after more than a second, one final report is sent.
 */
package com.draletro.core.datareport.qualityReport.collection;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.QualityReportData_platform;
import com.draletro.core.datareport.qualityReport.ConfigUrlProvider;
import com.draletro.core.datareport.qualityReport.QualityReportConfigCenter;
import com.draletro.core.datareport.qualityReport.QualityReportSender;
import com.draletro.core.datareport.qualityReport.helper.PeriodTrigger;
import com.draletro.core.datareport.qualityReport.helper.QualityReportBaseInfo;
import com.draletro.core.datareport.qualityReport.helper.TickListener;
import com.draletro.core.datareport.qualityReport.math.IntSampleStats;
import com.draletro.core.datareport.qualityReport.math.LongSampleStats;
import com.draletro.core.datareport.qualityReport.math.MathUtils;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.binding.monitor.handle.ReportKeys;
import com.draletro.play.utils.AppExecutors;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class QualityReportCollector {
    static String TAG = "QualityReportCollection_platform";
    /**
     * Replaced together with stats on every report, so each report starts from empty fields.
     */
    QualityReportData_platform reportData = new QualityReportData_platform();
    ReportStats stats = new ReportStats();
    ReportCounters counters = new ReportCounters();

    /**
     * Created lazily in start and kept across stop and start.
     */
    PeriodTrigger scheduler;

    boolean running = false;

    /**
     * Counters are left alone here because the tick already replaces them every second.
     */
    void resetData() {
        reportData = new QualityReportData_platform();
        stats = new ReportStats();
    }


    /**
     * Non-positive values only count as lost and stay out of the averages; with RTT_MIN_MS at 200,
     * a sample of 250 goes into both stats and rttHighCount, while 0 only increments rttLostCount.
     */
    synchronized public void onRttSample(int rtt) {
        if (rtt <= 0) {
            stats.rttLostCount++;
        } else {
            stats.rttStats.addValue(rtt);
            stats.rtt2Stats.addValue(ReportKeys.applyFactor(rtt));
            if (rtt >= QualityReportConfigCenter.getInstance().getConfigInfo().RTT_MIN_MS) {
                stats.rttHighCount++;
            }
        }
    }


    /**
     * sent * 8 is added, so counters.bytes holds bits, e.g. a 1500-byte packet adds 12000; the
     * tick divides the total by 1024.
     */
    synchronized public void onPacketSent(int streamId, int sent, long ts) {
        counters.bytes += sent * 8;
        counters.packets++;
    }

    /**
     * The send time goes to frameIntervals.recordDelta, whose values fillReportData later scans
     * for stalls.
     */
    synchronized public void onFrameSent(int streamId, long ts) {
        stats.frameIntervals.recordDelta(ts);
        counters.frames++;
    }


    synchronized public void onRttSend(long ts) {
        stats.rttSendCount++;
    }


    /**
     * Called on the sending thread with stats already detached from the collector; every
     * percentile field uses getPercentileValue(0.99f).
     */
    void fillReportData(QualityReportData_platform data, ReportStats stats) {
        data.video_idr_send_count = stats.idrSendCount;
        data.video_idr_receive_count = stats.idrReceiveCount;
        data.rtp_loss_rank_arg = stats.rtpLossStats.getAverage();
        data.rtp_loss_rank_99 = stats.rtpLossStats.getPercentileValue(0.99f);
        data.video_kbps_arg = stats.kbpsStats.getAverage();
        data.video_kbps_99 = stats.kbpsStats.getPercentileValue(0.99f);
        data.video_op_delay_avg = stats.opDelayStats.getAverage();
        data.video_op_delay_99 = stats.opDelayStats.getPercentileValue(0.99f);

        data.rtt_send_count = stats.rttSendCount;
        data.rtt_lost_count = stats.rttLostCount;
        data.rtt_high_count = stats.rttHighCount;
        data.rtt_arg = stats.rttStats.getAverage();
        data.rtt_99 = stats.rttStats.getPercentileValue(0.99f);
        data.rtt2_arg = stats.rtt2Stats.getAverage();
        data.rtt2_99 = stats.rtt2Stats.getPercentileValue(0.99f);

        List<Integer> intervals = stats.frameIntervals.getValues();
        // The scan reads neighbours by index, so the list is held locked for the whole loop.
        synchronized (intervals) {
            // a stall: long interval that is also well above the preceding three
            for (int i = 0; i < intervals.size(); i++) {
                int v = intervals.get(i);
                // The first four intervals are never counted. With VIDEO_KA_MIN_MS at 200 and
                // previous intervals 100, 120 and 80, the bound is 300*2/3 = 200, so an interval
                // of 250 counts once and adds 250 ms.
                if (i > 3
                        && v >= QualityReportConfigCenter.getInstance().getConfigInfo().VIDEO_KA_MIN_MS
                        && v >= (intervals.get(i - 1) + intervals.get(i - 2) + intervals.get(i - 3)) * 2 / 3
                ) {
                    data.video_ka_count++;
                    data.video_ka_time_ms += v;
                }
            }
        }


        data.fps_drop_count = stats.fpsStats.countDrops(QualityReportConfigCenter.getInstance().getConfigInfo().FPS_DROP_MIN_PERCENT / 100f);
        // The low-fps bound is the target lowered by the configured percent, e.g. targetFps 60 and
        // FPS_LOW_MIN_PERCENT 20 give (int)(60*0.8) = 48.
        data.fps_low_count = stats.fpsStats.countAtMost((int) (DataCenter.getInstance().getStreamState().targetFps * (1 - QualityReportConfigCenter.getInstance().getConfigInfo().FPS_LOW_MIN_PERCENT / 100f)));
        data.fps_total = stats.fpsStats.getRange();
        data.fps_receive_total = stats.fpsReceiveStats.getRange();
    }

    synchronized public boolean isRunning() {
        return running;
    }


    /**
     * All three holders are reset even when the scheduler is already running, so a repeated start
     * discards the data collected so far in the period.
     */
    synchronized public void start() {
        VIULogger.water(VIULogger.WATER, TAG, "start");
        running = true;
        reportData = new QualityReportData_platform();
        stats = new ReportStats();
        counters = new ReportCounters();
        if (scheduler != null && scheduler.isRunning()) {
            return;
        }

        if (scheduler == null) {
            scheduler = new PeriodTrigger(1, TimeUnit.SECONDS, true, "QP-S");

        }
        scheduler.start(new TickListener() {
            @Override
            public void onTick(long timestamp) {
                int second = MathUtils.currentSecond();


                // Holds the collector lock so the callbacks cannot change the counters while they
                // are read and replaced.
                synchronized (QualityReportCollector.this) {
                    // A field still at 0 falls back to the counted value, so fpsReceiveStats gets
                    // the second's packet count and fpsStats its frame count.
                    if (counters.rttWindow == 0) {
                        counters.rttWindow = counters.packets;
                    }
                    stats.fpsReceiveStats.addValue(counters.rttWindow);
                    if (counters.fpsFrames == 0) {
                        counters.fpsFrames = counters.frames;
                    }
                    stats.fpsStats.addValue(counters.fpsFrames);

                    // Turns the accumulated bits into kilobits, e.g. 200 packets of 1500 bytes
                    // give 2,400,000 bits and a sample of 2343; a bitrate set through
                    // setSampleBitrate takes precedence.
                    int mKbps = counters.bytes /= 1024;
                    if (counters.bitrate == 0) {
                        counters.bitrate = mKbps;
                    }
                    stats.kbpsStats.addValue(counters.bitrate);

                    // The loss rank is sampled from the stream state once per second.
                    int rttLoss = DataCenter.getInstance().getStreamState().lossRank;
                    stats.rtpLossStats.addValue(rttLoss);

                    counters = new ReportCounters();
                }

                int freq = QualityReportConfigCenter.getInstance().getConfigInfo().PLATFORM_REPORT_FREQ_SEC;
                // A frequency of 0 disables periodic reports; the window start rounds down to the
                // period, e.g. frequency 60 and now 125,500 ms give 120,000.
                if (freq != 0 && second % freq == 0) {
                    long now = SystemUtils.getCurrentTime();
                    // align the report time to the report period
                    long windowStart = now / (QualityReportConfigCenter.getInstance().getConfigInfo().PLATFORM_REPORT_FREQ_SEC * 1000L) * (QualityReportConfigCenter.getInstance().getConfigInfo().PLATFORM_REPORT_FREQ_SEC * 1000L);
                    // The tick's own timestamp becomes report's first argument, which also caps
                    // foregroundPeriodMs.
                    report(timestamp, true, windowStart);
                }
            }

            @Override
            public void onStop(long duration) {
                // A final report is sent only when the trigger ran more than 1000 ms and reporting
                // is enabled; the run duration takes the place of the tick timestamp.
                if (duration > 1000 && QualityReportConfigCenter.getInstance().getConfigInfo().PLATFORM_REPORT_FREQ_SEC != 0) {
                    long now = SystemUtils.getCurrentTime();
                    long windowStart = now / (QualityReportConfigCenter.getInstance().getConfigInfo().PLATFORM_REPORT_FREQ_SEC * 1000L) * (QualityReportConfigCenter.getInstance().getConfigInfo().PLATFORM_REPORT_FREQ_SEC * 1000L);
                    report(duration, true, windowStart);
                }
            }
        });
    }


    synchronized public void stop() {
        VIULogger.water(VIULogger.WATER, TAG, "stop");
        if (running) {
            scheduler.stop();
        }
        running = false;
    }

    /**
     * Affects only the current second, because the tick installs fresh counters afterwards.
     */
    synchronized public void setSampleBitrate(int bitrate) {
        counters.bitrate = bitrate;
    }


    /**
     * Not synchronized, and the sample goes into whichever stats object is current at the moment.
     */
    public void onOpDelay(long ts) {
        if (stats != null) {
            stats.opDelayStats.addValue(ts);
        }
    }


    /**
     * Restarts the frame-interval and fps timing and folds the elapsed foreground time into the
     * current period.
     */
    synchronized public void resetWindows(boolean reset) {
        stats.frameIntervals.resetTimestamp();
        stats.fpsStats.resetTimestamp();

        stats.updatePeriod();
    }

    /**
     * Unlike resetWindows, this also restarts fpsReceiveStats and does not fold foreground time.
     */
    synchronized public void resetAll(boolean reset) {
        stats.frameIntervals.resetTimestamp();
        stats.fpsStats.resetTimestamp();
        stats.fpsReceiveStats.resetTimestamp();
    }


    /**
     * Frame timing is restarted only when the connection is now in the background; the mode then
     * moves toward FORE_AND_BACK through resolveMode.
     */
    synchronized public void onForegroundChanged() {
        if (DataCenter.getInstance().getConnectionInfo().isOnBack()) {
            stats.frameIntervals.resetTimestamp();
            stats.fpsStats.resetTimestamp();
        }
        stats.playMode = resolveMode(stats.playMode);
        if (running) {
            scheduler.release();
        }
    }

    synchronized public void onIdrEvent(int streamId, int eventType, long ts) {
        // Type 4 counts as a send and type 5 as a receive; other types are ignored.
        if (eventType == 4) {
            stats.idrSendCount++;
        } else if (eventType == 5) {
            stats.idrReceiveCount++;
        }
    }


    synchronized public void report(final long timestamp, boolean async, long timeStamp) {
        // Foreground time is folded first so it is included in the detached stats.
        stats.updatePeriod();
        // the foreground period never exceeds the reported duration
        if (stats.foregroundPeriodMs > timestamp) {
            stats.foregroundPeriodMs = timestamp;
        }
        // The current holders are detached before resetData, so callbacks arriving while sending
        // write into the new period only.
        final QualityReportData_platform data = reportData;
        final ReportStats stats = this.stats;
        resetData();

        if (async) {
            AppExecutors.networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    sendReport(data, stats, timestamp, timeStamp);
                }
            });
        } else {
            sendReport(data, stats, timestamp, timeStamp);
        }
    }


    /**
     * Both durations are truncated to int for fillBaseInfo, and the stats' playMode and foreground
     * time go into the base info.
     */
    void sendReport(QualityReportData_platform data, ReportStats stats, long timestamp, long timeStamp) {
        fillReportData(data, stats);

        JSONObject jsonObject = data.composeJSON();
        JSONObject reportJson = QualityReportBaseInfo.fillBaseInfo(4800000, jsonObject, (int) timestamp, timeStamp, stats.playMode, (int) stats.foregroundPeriodMs);

        VIULogger.water(VIULogger.DEBUG, TAG, "reportContent:" + jsonObject.toString());
        String reportUrl = QualityReportConfigCenter.getInstance().getPlatformReportUrl();
        QualityReportSender.getInstance().send(reportUrl, reportJson, false, QualityReportConfigCenter.getInstance().getConfigInfo().PLATFORM_SENDER_FAIL_MAXCOUNT, 4800000);
    }


    /**
     * Per-second accumulators; bytes holds bits, and fields left at 0 fall back to counted values
     * at the tick.
     */
    public static class ReportCounters {
        int frames = 0;
        int packets = 0;
        int bytes = 0;

        int fpsFrames = 0;

        int rttWindow = 0;

        int bitrate = 0;
    }


    // a mode that has seen both foreground and background becomes FORE_AND_BACK
    ConfigUrlProvider.ReportStrategy resolveMode(ConfigUrlProvider.ReportStrategy playMode) {
        boolean isBackground = DataCenter.getInstance().getConnectionInfo().isOnBack();
        ConfigUrlProvider.ReportStrategy cURLEnum = ConfigUrlProvider.ReportStrategy.FORE_AND_BACK;
        // For example, FORE_ALWAYS while now in the background becomes FORE_AND_BACK; any other
        // value falls through to a choice made by the current state alone.
        switch (playMode) {
            case FORE_AND_BACK:
                return playMode;
            case FORE_ALWAYS:
                if (isBackground) {
                    return cURLEnum;
                } else {
                    return playMode;
                }
            case BACK_ALWAYS:
                if (isBackground) {
                    return playMode;
                } else {
                    return cURLEnum;
                }
        }
        if (isBackground) {
            return ConfigUrlProvider.ReportStrategy.BACK_ALWAYS;
        }
        return ConfigUrlProvider.ReportStrategy.FORE_ALWAYS;

    }


    /**
     * Holds one report period's samples; the constructor sets the initial mode from the current
     * state and starts foreground timing.
     */
    public static class ReportStats {
        IntSampleStats rtpLossStats = new IntSampleStats();

        IntSampleStats kbpsStats = new IntSampleStats();


        IntSampleStats rttStats = new IntSampleStats();

        IntSampleStats rtt2Stats = new IntSampleStats();

        IntSampleStats fpsStats = new IntSampleStats();

        IntSampleStats fpsReceiveStats = new IntSampleStats();

        IntSampleStats frameIntervals = new IntSampleStats();

        LongSampleStats opDelayStats = new LongSampleStats();

        int idrSendCount = 0;
        int idrReceiveCount = 0;
        int rttSendCount = 0;
        int rttLostCount = 0;
        int rttHighCount = 0;

        /**
         * 0 means no foreground interval is open, either because the connection is in the
         * background or because timing has not started.
         */
        long lastForegroundTime = 0;
        long foregroundPeriodMs = 0;

        ConfigUrlProvider.ReportStrategy playMode;

        public ReportStats() {
            this.playMode = DataCenter.getInstance().getConnectionInfo().isOnBack() ? ConfigUrlProvider.ReportStrategy.BACK_ALWAYS : ConfigUrlProvider.ReportStrategy.FORE_ALWAYS;
            updatePeriod();
        }

        // accumulates the time spent in the foreground
        public void updatePeriod() {
            long ts = SystemUtils.getCurrentTime();
            // With lastForegroundTime at 10,000 and now 13,500, 3500 ms is added; the timestamp is
            // then reset to now while in the foreground, or to 0 in the background so background
            // time is never added.
            if (lastForegroundTime > 0) {
                foregroundPeriodMs += Math.max(0, ts - lastForegroundTime);
                lastForegroundTime = SystemUtils.getCurrentTime();
                VIULogger.water(VIULogger.VERBOSE, TAG, "update_period_on_fore: " + foregroundPeriodMs);
            }
            lastForegroundTime = DataCenter.getInstance().getConnectionInfo().isOnBack() ? 0 : ts;


        }
    }
}
