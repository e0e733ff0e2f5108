/*
 * Gathers per-second network samples (RTT lists, packet and loss counts, WebRTC RTT and loss
 * values, a WebRTC rate) into a PerSecondData buffer through the record and add methods. A
 * one-second PeriodTrigger, set up by start(), folds that buffer into the current
 * QualityStatsReport on each tick, keyed by MathUtils.currentSecond(), and then replaces the
 * buffer. When that second value is 60, the report is swapped for a fresh one and the old one is
 * sent on the network executor. When the trigger stops, the remaining report is sent with the
 * split flag set and data is left null, so writes to data are skipped until the next swap creates
 * a new report. isForeground is copied into every new report.
 */
package com.draletro.core.datareport.qualityReport.collection;

import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.qualityReport.QualityReportConfigCenter;
import com.draletro.core.datareport.qualityReport.QualityReportSender;
import com.draletro.core.datareport.qualityReport.entity.QualityStatsReport;
import com.draletro.core.datareport.qualityReport.helper.PeriodTrigger;
import com.draletro.core.datareport.qualityReport.helper.QualityReportBaseInfo;
import com.draletro.core.datareport.qualityReport.helper.TickListener;
import com.draletro.core.datareport.qualityReport.math.MathUtils;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.AppExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DetailQualityCollector {
    /**
     * Set by start and cleared by stop; flush and stop touch the scheduler only while it is true,
     * since the scheduler is created inside start.
     */
    private boolean running = false;
    private PeriodTrigger scheduler;
    private boolean isForeground = false;
    private boolean enabled = true;
    /**
     * Volatile because the tick thread swaps this report while caller threads record into it.
     */
    private volatile QualityStatsReport data = new QualityStatsReport();
    /**
     * Replaced with an empty buffer on every tick, so each buffer holds at most one second of
     * samples.
     */
    private volatile PerSecondData perSecond = new PerSecondData();

    public DetailQualityCollector() {
        data.updateState(isForeground);
    }

    // samples gathered within one second, folded into the report on each tick
    public static class PerSecondData {
        List<Integer> rttList = Collections.synchronizedList(new ArrayList());
        List<Integer> rttListPartner = Collections.synchronizedList(new ArrayList());

        int packets;
        int lostPackets;
        List<Integer> webrtcRttList = Collections.synchronizedList(new ArrayList());
        List<Integer> webrtcLossRates = Collections.synchronizedList(new ArrayList());
        int webrtcRate;

        public PerSecondData() {
        }

        public String toString() {
            return "ReportDataVariablePerSec{rtt_list=" + this.rttList + ", rtt_list_partner=" + this.rttListPartner + ", allPacket=" + this.packets + ", lossPacket=" + this.lostPackets + ", webrtc_rtt_list=" + this.webrtcRttList + ", webrtc_loss_rate=" + this.webrtcLossRates + '}';
        }
    }


    /**
     * Loss in per mille, e.g. total 200 and lost 3 give 3*1000/200 = 15; a zero total returns 0
     * instead of dividing by zero.
     */
    private int computeRatio(int total, int lost) {
        return total != 0 ? lost * 1000 / total : 0;
    }

    /**
     * Largest non-null sample divided by 10 with truncation, e.g. [35, 128] gives 12; an empty
     * list gives 1000, and all-negative samples give 0 because max starts at 0.
     */
    private synchronized int maxScaledTen(List<Integer> values) {
        if (values.size() == 0) {
            return 1000;
        }
        int max = 0;
        for (Integer v : values) {
            if (v != null) {
                max = Math.max(max, v);
            }
        }
        return max / 10;
    }

    /**
     * Largest non-null RTT sample, but 999 when that maximum is 0 (all zero, negative or null) or
     * above 999, e.g. [40, 1500] gives 999 and [40, 80] gives 80; only an empty list gives 0.
     */
    private synchronized int maxClamped(List<Integer> values) {
        if (values.size() == 0) {
            return 0;
        }
        int max = 0;
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) != null) {
                max = Math.max(max, values.get(i));
            }
        }
        if (max == 0 || max > 999) {
            return 999;
        }
        return max;
    }

    /**
     * Empty list gives 999; a null element resets the running max to 0, so only samples after the
     * last null count, e.g. [50, null, 20] gives 20; if every sample is negative, max stays -1 and
     * 999 is returned.
     */
    private synchronized int maxOrDefault(List<Integer> values) {
        if (values.size() == 0) {
            return 999;
        }
        int max = -1;
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) != null) {
                max = Math.max(max, values.get(i));
            } else {
                max = 0;
            }
        }
        if (max == -1 || max > 999) {
            return 999;
        }
        return max;
    }

    /**
     * Runs on the network executor; nothing is sent when no report URL is configured, and
     * buildLists must run before toJson; the elapsed time arrives as a long and is truncated to
     * int for fillBaseInfo.
     */
    private void sendDetail(final QualityStatsReport sent, final long timestamp, final long timeStamp, boolean split) {
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String reportUrl = QualityReportConfigCenter.getInstance().getFpsReportUrl();
                if (TextUtils.isEmpty(reportUrl)) {
                    return;
                }
                sent.buildLists();
                JSONObject jsonObject = QualityReportBaseInfo.fillBaseInfo(4800003, sent.toJson(split), 60000, timestamp, sent.getState(), (int) timeStamp);
                if (jsonObject != null) {
                    QualityReportSender.getInstance().send(reportUrl, jsonObject, false, QualityReportConfigCenter.getInstance().getConfigInfo().DETAIL_SENDER_FAIL_MAXCOUNT, 4800003);
                }
            }
        });
    }

    /**
     * Calling it while the scheduler is already running only sets running and returns, so no
     * second listener is attached; the scheduler is created once and reused after later stops.
     */
    public synchronized void start() {
        VIULogger.water(VIULogger.DEBUG, "QualityReportCollection_rtt_loss_op_delay", "start");
        running = true;

        if (scheduler != null && scheduler.isRunning()) {
            VIULogger.water(VIULogger.WATER, "QualityReportCollection_rtt_loss_op_delay", "QualityReportCollection_rtt_loss_op_delay Running");
            return;
        }

        if (scheduler == null) {
            scheduler = new PeriodTrigger(1, TimeUnit.SECONDS, true, "QR-S");
        }
        scheduler.start(new TickListener() {
            @Override
            public void onTick(long tickStart) {
                // Every map below is keyed by this second value, so a repeated value overwrites
                // that second's entry.
                int second = MathUtils.currentSecond();
                if (DetailQualityCollector.this.data != null) {
                    // The partner channel uses the partner RTT list and the reported WebRTC rate;
                    // other channels use the normal RTT list and the computed packet loss ratio.
                    if (NetApiConfig.getInstance().isPartnerChannel()) {
                        DetailQualityCollector.this.data.rttMap.put(second, maxClamped(perSecond.rttListPartner));
                    } else {
                        DetailQualityCollector.this.data.rttMap.put(second, maxClamped(perSecond.rttList));
                    }
                    data.sentStat.addValue(perSecond.packets);
                    data.lostStat.addValue(perSecond.lostPackets);
                    DetailQualityCollector.this.data.webrtcRttMap.put(second, maxOrDefault(perSecond.webrtcRttList));
                    DetailQualityCollector.this.data.webrtcLossRateMap.put(second, maxScaledTen(perSecond.webrtcLossRates));
                    if (NetApiConfig.getInstance().isPartnerChannel()) {
                        DetailQualityCollector.this.data.lossRateNewMap.put(second, perSecond.webrtcRate);
                    } else {
                        DetailQualityCollector.this.data.lossRateMap.put(second, computeRatio(perSecond.packets, perSecond.lostPackets));
                    }
                }
                // A new buffer is installed even when data is null, so samples are never carried
                // into the next second.
                perSecond = new PerSecondData();
                // one report per minute
                if (second == 60) {
                    // The report is swapped before sending, so the next tick writes into the fresh
                    // report while the old one is serialized on the network thread.
                    QualityStatsReport sent = data;
                    data = new QualityStatsReport();
                    data.updateState(isForeground);
                    if (sent != null) {
                        sendDetail(sent, System.currentTimeMillis(), sent.getElapsedTime(), false);
                    }
                }
            }

            @Override
            public void onStop(long duration) {
                // Sends whatever was collected since the last swap with split=true and leaves data
                // null.
                QualityStatsReport sent = data;
                data = null;
                if (sent != null) {
                    sendDetail(sent, System.currentTimeMillis(), sent.getElapsedTime(), true);
                }
            }
        });
    }


    /**
     * Not synchronized; the counts only add up here, and the per-mille ratio is computed at the
     * next tick.
     */
    public void addPacketCounts(int packets, int lost) {
        if (perSecond != null) {
            perSecond.packets += packets;
            perSecond.lostPackets += lost;
        }
    }

    /**
     * Only queued here; the tick reduces this list to one value through maxClamped, and only on
     * the partner channel.
     */
    public synchronized void recordPartnerRtt(int rtt) {
        if (perSecond != null) {
            perSecond.rttListPartner.add(rtt);
        }
    }

    public synchronized void recordRttSample(int rtt) {
        if (perSecond != null) {
            perSecond.rttList.add(rtt);
        }
    }


    /**
     * Goes straight into the running report rather than the per-second buffer; the long is
     * truncated to int.
     */
    public void recordOpDelay(long delay) {
        if (data != null) {
            data.renderDelayStat.addValue((int) delay);
        }
    }


    public void flush() {
        if (running) {
            scheduler.release();
        }
    }

    /**
     * running is cleared even when it was already false, and the scheduler is not touched in that
     * case.
     */
    public void stop() {
        VIULogger.water(VIULogger.DEBUG, "QualityReportCollection_rtt_loss_op_delay", "stop");
        if (running) {
            scheduler.stop();
        }
        running = false;
    }

    /**
     * Stored for reports created later and applied to the current report if one exists.
     */
    public void setForeground(boolean isFore) {
        this.isForeground = isFore;
        if (data != null) {
            data.updateState(isFore);
        }
    }

    public boolean isStarted() {
        return running;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Feeds decodeDelayStat of the running report directly, truncating the long to int.
     */
    public void recordRtt(long rtt) {
        if (data != null) {
            data.decodeDelayStat.addValue((int) rtt);
        }
    }

    public synchronized void recordWebrtcRtt(int rtt) {
        if (perSecond != null) {
            perSecond.webrtcRttList.add(rtt);
        }
    }

    /**
     * The tick keeps only the largest loss value in the second, divided by 10.
     */
    public synchronized void recordWebrtcLoss(int lossRate) {
        if (perSecond != null) {
            perSecond.webrtcLossRates.add(lossRate);
        }
    }

    /**
     * The last value set within a second is the one recorded, and only on the partner channel.
     */
    public synchronized void setWebrtcRate(int rate) {
        if (perSecond != null) {
            perSecond.webrtcRate = rate;
        }
    }
}
