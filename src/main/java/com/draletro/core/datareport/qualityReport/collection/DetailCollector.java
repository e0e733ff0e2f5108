/*
 * Gathers per-frame timing, delay and size samples plus RTT readings into a DetailReport and sends
 * it as report type 4800001. The record methods write into reportEntity while holding the object
 * lock, and the per-second counts go into a DetailCounters object. A one-second PeriodTrigger, set
 * up by start, turns those counts into fps and kbps samples and swaps in fresh counters. Every
 * DETAIL_REPORT_FREQ_SEC seconds the tick hands the filled report to reportDetail, which installs
 * an empty report and sends the old one on the network executor. The tick produces samples only
 * after start has run, and stop and flush touch the trigger only while started is true.
 */
package com.draletro.core.datareport.qualityReport.collection;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.qualityReport.ConfigUrlProvider;
import com.draletro.core.datareport.qualityReport.QualityReportConfigCenter;
import com.draletro.core.datareport.qualityReport.QualityReportSender;
import com.draletro.core.datareport.qualityReport.entity.DetailReport;
import com.draletro.core.datareport.qualityReport.helper.PeriodTrigger;
import com.draletro.core.datareport.qualityReport.helper.QualityReportBaseInfo;
import com.draletro.core.datareport.qualityReport.helper.TickListener;
import com.draletro.core.datareport.qualityReport.math.ElapsedTimer;
import com.draletro.core.datareport.qualityReport.math.MathUtils;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.utils.AppExecutors;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DetailCollector {
    static String DETAIL_TAG = "QualityReportCollection_detail";

    boolean started = false;
    /**
     * This is the report being filled. Both start and each reportDetail call replace it, so
     * samples recorded after a swap go into the next report.
     */
    DetailReport reportEntity = new DetailReport();
    /**
     * Counts for the current one-second window. The end of each tick replaces this object rather
     * than clearing it.
     */
    DetailCounters counters = new DetailCounters();
    ElapsedTimer frameIntervals = new ElapsedTimer();
    ElapsedTimer decodeIntervals = new ElapsedTimer();
    /**
     * Timer for the gap between received frames. The gap it records is capped at 2000 ms.
     */
    ElapsedTimer receiveIntervals = new ElapsedTimer();
    /**
     * Created by the first start and reused by later starts.
     */
    PeriodTrigger periodicTask = null;

    /**
     * Drops the current samples by starting a new empty report. Any caller that already took the
     * old object keeps it.
     */
    void resetRecord() {
        reportEntity = new DetailReport();
    }

    public synchronized void setRtt(int rtt) {
        // An RTT above RTT_PING_TIMOUT_MS is logged and clamped to that limit before the sign
        // check below.
        if (rtt > QualityReportConfigCenter.getInstance().getConfigInfo().RTT_PING_TIMOUT_MS) {
            VIULogger.water(VIULogger.ERROR, DETAIL_TAG, "setRtt error:" + rtt);
            rtt = QualityReportConfigCenter.getInstance().getConfigInfo().RTT_PING_TIMOUT_MS;
        }
        // A non-positive RTT counts as a lost ping. For example, rtt 0 records rtt_lost=1, while
        // rtt 35 records rtt_time=35.
        if (rtt <= 0) {
            reportEntity.putValue("rtt_lost", SystemUtils.getCurrentTime(), 1);
        } else {
            reportEntity.putValue("rtt_time", SystemUtils.getCurrentTime(), rtt);
        }
    }

    public synchronized void recordFrameReceived(int index, int kBits, long timestamp) {
        // kBits is multiplied by 8 here, and the same product feeds both the frame-size sample and
        // the per-second byte counter.
        int bit = kBits * 8;

        reportEntity.putFrameValue(index, "video_frame_receive_time", timestamp,
                Math.min(receiveIntervals.elapsedSince(timestamp), 2000L));
        // This is integer division by 1024. For example, kBits 2048 gives a product of 16384 and
        // records 16, and any product below 1024 records 0.
        reportEntity.putFrameValue(index, "video_frame_size", timestamp, bit / 1024);

        // Accumulates the multiplied value. The tick divides the sum by 1024 once per second.
        counters.receivedKbytes += bit;
        counters.receivedFrames += 1;
    }

    /**
     * Restarts all three interval timers. The flag is not read.
     */
    public synchronized void resetIntervals(boolean isHard) {
        frameIntervals.reset();
        decodeIntervals.reset();
        receiveIntervals.reset();
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        VIULogger.water(VIULogger.WATER, DETAIL_TAG, "start");
        started = true;
        // Each start discards earlier samples and counters, even when the trigger is already
        // running.
        reportEntity = new DetailReport();
        counters = new DetailCounters();
        // A running trigger keeps its existing listener, so returning here avoids registering a
        // second one.
        if (periodicTask != null && periodicTask.isRunning()) {
            return;
        }
        if (periodicTask == null) {
            periodicTask = new PeriodTrigger(1, TimeUnit.SECONDS, true, "QD-S");
        }
        periodicTask.start(new TickListener() {
            @Override
            public void onTick(long passedTimeMs) {
                try {
                    int second = MathUtils.currentSecond();
                    long time = SystemUtils.getCurrentTime();
                    int tempFps = counters.encodedFrames;
                    reportEntity.putValue("fps_encode", time, tempFps);
                    // When the rate field is still zero, the raw frame count for the window is
                    // used instead. The same fallback applies to render fps and network kbps
                    // below.
                    if (counters.receiveFps == 0) {
                        counters.receiveFps = counters.receivedFrames;
                    }
                    reportEntity.putValue("fps_rec", time, counters.receiveFps);
                    if (counters.renderFps == 0) {
                        counters.renderFps = counters.renderedFrames;
                    }
                    reportEntity.putValue("fps_render", time, counters.renderFps);
                    // Converts the second's accumulated value once, e.g. 2,048,000 becomes 2000.
                    // That result becomes network_kbps unless setNetworkKbps supplied a nonzero
                    // value.
                    counters.receivedKbytes = counters.receivedKbytes / 1024;
                    if (counters.networkKbps == 0) {
                        counters.networkKbps = counters.receivedKbytes;
                    }
                    reportEntity.putValue("network_kbps", time, counters.networkKbps);
                    // The loss rank is read from the shared stream state at tick time, not counted
                    // here.
                    reportEntity.putValue("video_loss_rank", time, DataCenter.getInstance().getStreamState().lossRank);
                    // A fresh counter object starts the next one-second window.
                    counters = new DetailCounters();

                    int interval = QualityReportConfigCenter.getInstance().getConfigInfo().DETAIL_REPORT_FREQ_SEC;
                    // An interval of 0 turns periodic sending off. With an interval of 5, a report
                    // goes out on ticks whose second is 0, 5, 10 and so on.
                    if (interval != 0 && second%interval == 0) {
                        reportDetail(passedTimeMs, true, System.currentTimeMillis());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onStop(long delayTimeMs) {
                // When stopping after more than 100 ms of a partial window, the remaining samples
                // are sent with that duration.
                if (delayTimeMs > 100) {
                    reportDetail(delayTimeMs, true, System.currentTimeMillis());
                }
            }
        });
    }

    public synchronized void recordFrameRendered(int index, long timestamp) {
        // Records the render gap since the previous rendered frame, capped at 2000 ms like the
        // receive gap.
        reportEntity.putFrameValue(index, "video_frame_time", timestamp,
                Math.min(decodeIntervals.elapsedSince(timestamp), 2000L));
        counters.renderedFrames++;
    }

    public synchronized void recordOpDelay(long delay) {
        DetailReport report = reportEntity;
        if (report != null) {
            report.putValue("video_delay_op_time", System.currentTimeMillis(), delay);
        }
    }

    public synchronized void recordEncodeDelay(long timestamp, int arg, long delay)  {
        // The int argument is used as the frame index key of the sample, as in the other per-stage
        // delay recorders below.
        reportEntity.putFrameValue(arg, "video_delay_encode_time", timestamp, delay);
    }

    public synchronized void recordPackDelay(long timestamp, int arg, long delay) {
        reportEntity.putFrameValue(arg, "video_delay_pack_time", timestamp, delay);
    }

    public synchronized void recordSdkDelay(long timestamp, int arg, long delay) {
        reportEntity.putFrameValue(arg, "video_delay_sdk_time", timestamp, delay);
    }

    public synchronized void recordReceiveDelay(long timestamp, int arg, long delay) {
        reportEntity.putFrameValue(arg, "video_delay_receive_time", timestamp, delay);
    }

    public synchronized void recordUnpackDelay(long timestamp, int second, long delay) {
        reportEntity.putFrameValue(second, "video_delay_unpack_time", timestamp, delay);
    }

    public synchronized void recordDecodeDelay(long timestamp, int second, long delay) {
        reportEntity.putFrameValue(second, "video_delay_decode_time", timestamp, delay);
    }

    public synchronized void recordRenderDelay(long timestamp, int second, long delay) {
        reportEntity.putFrameValue(second, "video_delay_render_time", timestamp, delay);
    }

    public synchronized void recordFrameType(int index, int type, long timestamp) {
        // Negative frame types are ignored.
        if (type >= 0) {
            reportEntity.putFrameValue(index, "video_frame_type", timestamp, type);
        }
    }

    /**
     * Takes the current report and installs an empty one before sending, so the sent object no
     * longer receives record calls. With immediately true the send runs on the network IO
     * executor; otherwise it runs on the calling thread.
     */
    public void reportDetail(long passedTimeMs, boolean immediately, long timestamp) {
        DetailReport report = reportEntity;
        resetRecord();
        if (immediately) {
            AppExecutors.networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    sendReport(report, passedTimeMs, timestamp);
                }
            });
        } else {
            sendReport(report, passedTimeMs, timestamp);
        }
    }

    void sendReport(DetailReport report, long passedTimeMs, long timeStamp) {
        JSONObject fillBaseInfo = null;
        JSONObject reportJson = report.getDetails();

        // Uses report type 4800001 and passes passedTimeMs, truncated to int, as both duration
        // arguments. The background state of the connection picks BACK_ALWAYS or FORE_ALWAYS.
        fillBaseInfo = QualityReportBaseInfo.fillBaseInfo(4800001,
                reportJson,
                (int)passedTimeMs,
                timeStamp,
                DataCenter.getInstance().getConnectionInfo().isOnBack() == true ?
                        ConfigUrlProvider.ReportStrategy.BACK_ALWAYS: ConfigUrlProvider.ReportStrategy.FORE_ALWAYS,
                (int)passedTimeMs);

        VIULogger.water(VIULogger.DEBUG, DETAIL_TAG, "reportContent:"+reportJson.toString());
        // Posts to the detail report URL, with the retry limit taken from
        // DETAIL_SENDER_FAIL_MAXCOUNT.
        QualityReportSender.getInstance().send(QualityReportConfigCenter.getInstance().getDetailReportUrl(),
                fillBaseInfo,
                false,
                QualityReportConfigCenter.getInstance().getConfigInfo().DETAIL_SENDER_FAIL_MAXCOUNT,
                4800001);
    }

    /**
     * Only the render-gap timer restarts. The flag is not read.
     */
    public synchronized void resetDecodeIntervals(boolean onlyTimer) {
        decodeIntervals.reset();
    }

    public synchronized void stop() {
        VIULogger.water(VIULogger.WATER, DETAIL_TAG, "stop");
        // The trigger exists only after start, so it is stopped only while started.
        if (started) {
            periodicTask.stop();
        }
        started = false;
    }

    public synchronized void flush() {
        // In the background, the timer used for render gaps is restarted.
        if (DataCenter.getInstance().getConnectionInfo().isOnBack() == true) {
            decodeIntervals.reset();
        }

        // Releases the trigger rather than stopping it, and leaves started unchanged.
        if (started) {
            periodicTask.release();
        }
    }

    /**
     * A nonzero value replaces the derived kbps only for the current window, because counters are
     * replaced each tick.
     */
    public synchronized void setNetworkKbps(int kbps) {
        counters.networkKbps = kbps;
    }

    /**
     * Raw counts for one second. When nonzero, renderFps, receiveFps and networkKbps take
     * precedence over the values derived from the frame and byte counts.
     */
    public static class DetailCounters {
        int encodedFrames = 0;
        int renderedFrames = 0;
        int receivedFrames = 0;
        int receivedKbytes = 0;

        int renderFps = 0;
        int receiveFps = 0;

        int networkKbps = 0;
    }
}
