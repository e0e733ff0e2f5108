/*
 * Gathers session quality samples and renders them as one JSON report. Callers fill the public
 * integer maps and IntSampleStats collectors, then call buildLists to convert each map into
 * BucketConverter buckets, then call toJson. toJson reads only the bucket lists, so map changes
 * made after buildLists do not show until buildLists runs again. The class also keeps foreground
 * and background time and a ReportStrategy state with the same rules as ForegroundReport, but
 * getElapsedTime here does not store the open span.
 */
package com.draletro.core.datareport.qualityReport.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.qualityReport.ConfigUrlProvider.ReportStrategy;
import com.draletro.core.datareport.qualityReport.math.IntSampleStats;
import com.draletro.play.config.NetApiConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼装统计上报内容
 */
public class QualityStatsReport {
    /**
     * RTT上报
     */
    public Map<Integer, Integer> rttMap = new LinkedHashMap<>();

    /**
     * Set by buildLists from rttMap; while it is null, listToJson writes {} for it.
     */
    List<BucketConverter.Bucket> rttList;
    /**
     * 丢包率（发送数与丢失数）
     */
    public IntSampleStats sentStat = new IntSampleStats();
    public IntSampleStats lostStat = new IntSampleStats();

    /**
     * 解码与渲染延迟
     */
    public IntSampleStats decodeDelayStat = new IntSampleStats();
    public IntSampleStats renderDelayStat = new IntSampleStats();

    /**
     * webrtc RTT
     */
    public Map<Integer, Integer> webrtcRttMap = new LinkedHashMap<>();
    List<BucketConverter.Bucket> webrtcRttList;

    /**
     * webrtc 丢包率
     */
    public Map<Integer, Integer> webrtcLossRateMap = new LinkedHashMap<>();
    List<BucketConverter.Bucket> webrtcLossRateList;

    public Map<Integer, Integer> lossRateMap = new LinkedHashMap<>();
    List<BucketConverter.Bucket> lossRateList;

    /**
     * 直接记录的丢包率
     */
    public Map<Integer, Integer> lossRateNewMap = new LinkedHashMap<>();
    List<BucketConverter.Bucket> lossRateNewList;


    /**
     * 将List<Bucket>转换成对应的json
     */
    private JSONObject listToJson(List<BucketConverter.Bucket> buckets) {
        JSONObject json = new JSONObject();

        if (buckets != null && buckets.size() > 0) {
            for (BucketConverter.Bucket bucket : buckets) {
                String key;
                // A single-value bucket gets a plain key such as "5", and a range gets "5-9"; the
                // value is the bucket's count. A repeated key overwrites the earlier count.
                if (bucket.end == bucket.start) {
                    key = String.valueOf(bucket.start);
                } else {
                    key = bucket.start + "-" + bucket.end;
                }
                putSafely(json, key, bucket.count);
            }
        }

        return json;
    }

    /**
     * A put that throws is printed and skipped, so the field is left out of the object.
     */
    private static void putSafely(JSONObject json, String key, Object value) {
        try {
            json.put(key, value); // 统一处理 JSON 的 put() 异常
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 当前状态及其时长
     */
    private ReportStrategy state;
    /**
     * 0 means no foreground span has started yet.
     */
    private long lastResumeTime;
    private int accumulatedTime;
    private boolean paused;

    /**
     * Reading while in the foreground reports the total plus the time since the last resume,
     * without storing it, so repeated calls do not count the same span more than once.
     */
    public int getElapsedTime() {
        if (!paused && lastResumeTime > 0) {
            long now = System.currentTimeMillis();
            // For example, with 3000 stored and a resume 500 ms ago, this returns 3500 while the
            // stored total stays 3000.
            return (int) (accumulatedTime + (now - lastResumeTime));
        }
        return accumulatedTime;
    }

    /**
     * The first call sets BACK_ALWAYS or FORE_ALWAYS; a later call in the opposite mode switches
     * to FORE_AND_BACK for good.
     */
    public void updateState(boolean isBackground) {
        if (state == null) {
            state = isBackground ? ReportStrategy.BACK_ALWAYS : ReportStrategy.FORE_ALWAYS;
        } else {
            if (state == ReportStrategy.BACK_ALWAYS && !isBackground) {
                state = ReportStrategy.FORE_AND_BACK;
            } else if (state == ReportStrategy.FORE_ALWAYS && isBackground) {
                state = ReportStrategy.FORE_AND_BACK;
            }
        }

        long now = System.currentTimeMillis();
        if (!isBackground) {
            // 进入前台（resume）
            lastResumeTime = now;
        } else {
            // 进入后台（pause）
            if (!paused && lastResumeTime > 0) {
                accumulatedTime += (now - lastResumeTime);
            }
        }
        paused = isBackground;
    }

    public ReportStrategy getState() {
        return state;
    }

    /**
     * Expects buildLists to have been called; any list still null is written as {}.
     */
    public JSONObject toJson(boolean isDataInvalid) {
        JSONObject json = new JSONObject();

        // JSON1
        JSONObject rttJson = listToJson(rttList);
        int lossRate = 0;
        // Loss is per mille of the two ranges using integer division: a lost range of 5 and a sent
        // range of 1000 give 5 * 1000 / 1000 = 5. If either range is 0, the value stays 0.
        if (sentStat.getRange() != 0 && lostStat.getRange() != 0) {
            lossRate = lostStat.getRange() * 1000 / sentStat.getRange();
        }

        JSONObject webrtcRttJson = listToJson(webrtcRttList);
        JSONObject webrtcLossRateJson = listToJson(webrtcLossRateList);

        // The flag is read on each call and picks which bucket list goes under
        // "loss_rate_per_second".
        JSONObject lossRateJson = listToJson(NetApiConfig.getInstance().useDirectLossRate() ? lossRateNewList : lossRateList);

        int decodeMin = decodeDelayStat.getMin();
        int decodeAvg = decodeDelayStat.getAverage();
        int decodeP99 = decodeDelayStat.getPercentileValue(0.99f);
        // Both P99 delays are capped at 999, so a P99 of 1500 is reported as 999.
        if (decodeP99 > 999) {
            decodeP99 = 999;
        }

        // Invalid data replaces the decode and render figures with -1, but the RTT, loss and area
        // fields are still written.
        if (isDataInvalid) {
            decodeMin = -1;
            decodeAvg = -1;
            decodeP99 = -1;
        }

        int renderP99 = renderDelayStat.getPercentileValue(0.99f);
        if (renderP99 > 999) {
            renderP99 = 999;
        }
        int renderAvg = renderDelayStat.getAverage();
        if (isDataInvalid) {
            renderP99 = -1;
            renderAvg = -1;
        }
        // A JSONException stops the remaining puts and returns the fields written so far. Other
        // exceptions, such as one from the session lookup, are not caught here.
        try {
            json.put("rtt", rttJson);
            json.put("loss_rate", lossRate);
            json.put("webrtc_rtt", webrtcRttJson);
            json.put("loss_rate_per_second", lossRateJson);
            json.put("webrtc_loss_rate", webrtcLossRateJson);
            json.put("p2p_op_delay_decode_min", decodeMin);
            json.put("p2p_op_delay_decode_avg", decodeAvg);
            json.put("p2p_op_delay_decode_99", decodeP99);
            json.put("p2p_op_delay_render_99", renderP99);
            json.put("p2p_op_delay_render_avg", renderAvg);

            json.put("area_type", DataCenter.getInstance().getLsSession().areaType);
            json.put("idc", DataCenter.getInstance().getLsSession().getIdc());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Rebuilds every bucket list from the current map contents, replacing the earlier lists.
     */
    public void buildLists() {
        rttList = BucketConverter.toBuckets(rttMap);
        webrtcRttList = BucketConverter.toBuckets(webrtcRttMap);
        webrtcLossRateList = BucketConverter.toBuckets(webrtcLossRateMap);
        lossRateList = BucketConverter.toBuckets(lossRateMap);
        lossRateNewList = BucketConverter.toBuckets(lossRateNewMap);
    }

}
