/*
 * Gathers stream-quality statistics from control-stream packets and uploads them as a grouped
 * report. handleStreamPacket decodes incoming packets into DelayStats entries and updates
 * reportTimestamp. start runs a one-second PeriodTrigger that sends a ReportPacket carrying that
 * timestamp on each tick and uploads the collected data when the tick count equals 60 and when the
 * trigger stops. Upload drains the three shared lists (quality entries, delay records and jitter
 * records) into one JSON message that goes to AppReportDispatcher.
 */
package com.draletro.core.datareport.qualityReport.collection;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.controlstreamer.QualityStatPacket;
import com.draletro.core.controlstreamer.ReportPacket;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.qualityReport.entity.DelayStats;
import com.draletro.core.datareport.qualityReport.helper.PeriodTrigger;
import com.draletro.core.datareport.qualityReport.helper.StreamDataDecoder;
import com.draletro.core.datareport.qualityReport.helper.TickListener;
import com.draletro.core.datareport.qualityReport.math.MathUtils;
import com.draletro.play.binding.monitor.handle.ReportKeys;
import com.draletro.play.binding.monitor.handle.StreamParamsReporter;
import com.draletro.play.utils.AppExecutors;
import com.draletro.player.PlayerControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QualityReportCollection {

    private PeriodTrigger ticker;

    /**
     * Set from the last decoded packet and sent as endSeq on every tick; zero until the first
     * packet arrives or after resetTimestamp.
     */
    private long reportTimestamp = 0;

    /**
     * These lists are synchronized wrappers because packet handling and the adders append to them
     * while the upload task drains them on the network executor.
     */
    public List<DelayStats> qualityEntries = Collections.synchronizedList(new ArrayList<DelayStats>());

    public List<Integer> delayRecords = Collections.synchronizedList(new ArrayList<Integer>());

    public List<Integer> jitterRecords = Collections.synchronizedList(new ArrayList<Integer>());


    private DelayStats latestEntry = new DelayStats();

    private boolean started = false;
    private boolean paused = false;

    private boolean resetOnEnable = true;

    public QualityReportCollection() {
    }

    /**
     * 启动画面质量上报采集器
     */
    public synchronized void start() {
        VIULogger.water(VIULogger.DEBUG,"QualityReportCollection_lsStat", "start");
        // The flag is set before the running check, so calling start again after stop marks the
        // collector as started even if the ticker is still running.
        started = true;
        if (ticker != null && ticker.isRunning()) {
            return;
        } else if (ticker == null) {
            // The ticker is created once and reused across later starts.
            ticker = new PeriodTrigger(1, TimeUnit.SECONDS, true, "QLs-S");
        }
        final QualityReportCollection self = this;
        ticker.start(new TickListener() {
            int second = 0;

            @Override
            public void onTick(long timestamp) {
                // MathUtils.tickCount() is read on every tick, and the value 60 is what triggers a
                // mid-run upload.
                second = MathUtils.tickCount();
                ReportPacket packet = new ReportPacket();
                packet.reportType = 1;
                packet.sourceId = 4;
                packet.startSeq = MathUtils.tickCount();
                // The packet's endSeq carries reportTimestamp as it stands when the tick fires.
                packet.endSeq = self.reportTimestamp;
                packet.elementSize = 2;
                packet.elementCount = 0;   // 数组长度
                PlayerControl.getInstance().getConnection().sendControlPacket(
                        PacketCreator.createValueArray(packet));

                // 每分钟上报一次
                if (second == 60) {
                    uploadCollectedData();
                }
            }

            @Override
            public void onStop(long timestamp) {
                // Stopping the trigger flushes whatever is still collected.
                uploadCollectedData();
            }
        });
    }

    public void stop() {
        VIULogger.water(VIULogger.DEBUG,"QualityReportCollection_lsStat", "stop");
        if (started) {
            ticker.stop();
        }
        started = false;
    }

    public void resume() {
        if (started) {
            ticker.release();
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Never returns null, because a missing entry is replaced by an empty DelayStats.
     */
    public synchronized DelayStats getLatestEntry() {
        if (latestEntry == null) {
            latestEntry = new DelayStats();
        }
        return latestEntry;
    }

    public synchronized void addDelayRecord(int value) {
        delayRecords.add(value);
    }

    public synchronized void addJitterRecord(int value) {
        jitterRecords.add(value);
    }

    public void setResetOnEnable(boolean value) {
        resetOnEnable = value;
        // Passing true also zeroes reportTimestamp, so ticks send 0 until the next packet is
        // handled.
        if (value) {
            resetTimestamp();
        }
    }

    /**
     * The work runs on the network executor, so this method returns before the data is read or
     * sent.
     */
    private synchronized void uploadCollectedData() {

        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {

                JSONObject jsonObject = new JSONObject();

                // Each list is copied and then cleared, so every upload carries only data
                // collected since the previous upload.
                List<DelayStats> _statsEntries = qualityEntries;
                if (_statsEntries != null) {
                    _statsEntries = new ArrayList<>(qualityEntries);
                    // Clear Data
                    qualityEntries.clear();
                }

                List<Integer> _delayRecords = delayRecords;
                if (_delayRecords != null) {
                    _delayRecords = new ArrayList<>(delayRecords);
                    // Clear Data
                    delayRecords.clear();
                }

                List<Integer> _jitterRecords = jitterRecords;
                if (_jitterRecords != null) {
                    _jitterRecords = new ArrayList<>(jitterRecords);
                    // Clear Data
                    jitterRecords.clear();
                }

                // 这里如果有统计数据上报，转换几个字段后，转为 JSON 上报服务器
                if (_statsEntries != null) {
                    final int darta_size = _statsEntries.size();
                    if (darta_size > 0) {
                        List<Float> audioCaptureTimeList = new ArrayList<>();
                        List<Float> videoCaptureTimeList = new ArrayList<>();
                        List<Float> audioEncodeTimeList = new ArrayList<>();
                        List<Float> videoEncodeTimeList = new ArrayList<>();
                        DelayStats stats = null;
                        // Each entry adds one value to each of the four arrays, in entry order,
                        // after StreamParamsReporter.parseSeconds converts it.
                        for (int i = 0; i < darta_size; i++) {
                            stats = _statsEntries.get(i);
                            audioCaptureTimeList.add(StreamParamsReporter.parseSeconds(stats.getBigJankTime()));
                            videoCaptureTimeList.add(StreamParamsReporter.parseSeconds(stats.getRenderTime()));
                            audioEncodeTimeList.add(StreamParamsReporter.parseSeconds(stats.getDecodeDelay()));
                            videoEncodeTimeList.add(StreamParamsReporter.parseSeconds(stats.getDelayCount()));
                        }

                        try {
                            jsonObject.put(ReportKeys.LS_AUDIO_CAPTURE, new JSONArray(audioCaptureTimeList));
                            jsonObject.put(ReportKeys.LS_VIDEO_CAPTURE, new JSONArray(videoCaptureTimeList));
                            jsonObject.put(ReportKeys.LS_AUDIO_ENCODE, new JSONArray(audioEncodeTimeList));
                            jsonObject.put(ReportKeys.LS_VIDEO_ENCODE, new JSONArray(videoEncodeTimeList));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Delay and jitter arrays are added only when they are non-empty, so their keys
                // are left out of the JSON otherwise.
                if (_delayRecords != null && _delayRecords.size() > 0) {
                    try {
                        jsonObject.put(ReportKeys.DECODE_DELAY_LEGACY, new JSONArray(_delayRecords));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (_jitterRecords != null && _jitterRecords.size() > 0) {
                    try {
                        jsonObject.put(ReportKeys.RESPONSE_DELAY_LEGACY, new JSONArray(_jitterRecords));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The report is posted even when nothing was collected, in which case it carries
                // an empty JSON object.
                AppReportDispatcher.getInstance().postReportDefault(
                        ReportCode.CODE_MIGU_GROUP_DATA_REPORT_2.setErrCodeMsg(jsonObject.toString()));
            }
        });

    }

    /**
     * Ignores null packets. A packet whose value count is zero, or whose typed arrays have no
     * length matching that count, leaves all state unchanged.
     */
    public synchronized void handleStreamPacket(QualityStatPacket event) {
        if (event == null) return;

        List<DelayStats> delayStatses = null;
        // The typed arrays are tried in the order byte, short, int, long, and the first whose
        // length equals valueCount is decoded.
        if (event.valueCount > 0) {
            if (event.byteValues != null
                    && event.byteValues.length == event.valueCount) {
                delayStatses = StreamDataDecoder.decode(event.valueCount, event.byteValues);
            } else if (event.shortValues != null
                    && event.shortValues.length == event.valueCount) {
                delayStatses = StreamDataDecoder.decode(event.valueCount, event.shortValues);
            } else if (event.intValues != null
                    && event.intValues.length == event.valueCount) {
                delayStatses = StreamDataDecoder.decode(event.valueCount, event.intValues);
            } else if (event.longValues != null
                    && event.longValues.length == event.valueCount) {
                delayStatses = StreamDataDecoder.decode(event.valueCount, event.longValues);
            }
        }
        if (delayStatses != null) {
            int count = delayStatses.size();
            // The timestamp advances one second per decoded entry; for example, msec 5000 with 3
            // entries gives 8000.
            reportTimestamp = event.msec
                    + (count * 1000);
            qualityEntries.addAll(delayStatses);
            if (count > 0) {
                latestEntry = delayStatses.get(count - 1);
            }
        }
    }

    public void resetTimestamp() {
        reportTimestamp = 0;
    }

    public boolean isStarted() {
        return started;
    }

}
