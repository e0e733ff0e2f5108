/*
 * Gathers streaming-quality samples as integer histograms in public maps, plus scalar jank
 * counters and a play time, and turns them into one JSON report. Callers fill the maps directly,
 * then call prepareLists, which converts each map into a Bucket list through BucketConverter;
 * toJson reads only those lists, so a toJson before prepareLists writes every histogram as an
 * empty object. setBackground and getForegroundTime share paused, lastResumeTime and
 * foregroundTime to sum foreground milliseconds and to derive a ReportStrategy, neither of which
 * toJson writes. toString prints the raw maps instead of the lists.
 */
package com.draletro.core.datareport.qualityReport.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.qualityReport.ConfigUrlProvider;
import com.draletro.core.datareport.qualityReport.entity.BucketConverter.Bucket;

public class FpsReportEntity {
    /**
     * Histogram maps: prepareLists hands each one as is to BucketConverter.toBuckets, and
     * LinkedHashMap keeps insertion order for that pass and for toString. What a key and its value
     * mean is decided by the code that fills the map.
     */
    public Map<Integer, Integer> receiveFps = new LinkedHashMap<>();
    public Map<Integer, Integer> decodedFps = new LinkedHashMap<>();
    public Map<Integer, Integer> renderFps = new LinkedHashMap<>();
    public Map<Integer, Integer> bigJankFps = new LinkedHashMap<>();
    public Map<Integer, Integer> jankFps = new LinkedHashMap<>();

    /**
     * Written to JSON as decode_delayed and render_delayed, beside the matching fps and frame gap
     * histograms.
     */
    public Map<Integer, Integer> decodeDelayed = new LinkedHashMap<>();
    public Map<Integer, Integer> renderDelayed = new LinkedHashMap<>();

    /**
     * Max, min and avg frame gaps per pipeline stage; each map becomes its own JSON object, such
     * as receive_frame_gap_max.
     */
    public Map<Integer, Integer> receiveFrameGapMax = new LinkedHashMap<>();
    public Map<Integer, Integer> receiveFrameGapMin = new LinkedHashMap<>();
    public Map<Integer, Integer> receiveFrameGapAvg = new LinkedHashMap<>();

    /**
     * These go out under decode_frame_gap_* keys, so a field name does not always match its JSON
     * key.
     */
    public Map<Integer, Integer> decodedFrameGapMax = new LinkedHashMap<>();
    public Map<Integer, Integer> decodedFrameGapMin = new LinkedHashMap<>();
    public Map<Integer, Integer> decodedFrameGapAvg = new LinkedHashMap<>();

    public Map<Integer, Integer> renderFrameGapMax = new LinkedHashMap<>();
    public Map<Integer, Integer> renderFrameGapMin = new LinkedHashMap<>();
    public Map<Integer, Integer> renderFrameGapAvg = new LinkedHashMap<>();

    /**
     * bitrate is written as video_recieve_bitrate, audioBitrate as audio_recieve_bitrate and
     * presentationFps as presentation_fps.
     */
    public Map<Integer, Integer> bitrate = new LinkedHashMap<>();
    public Map<Integer, Integer> audioBitrate = new LinkedHashMap<>();
    public Map<Integer, Integer> presentationFps = new LinkedHashMap<>();

    /**
     * Network and per-stage delay histograms; toJson writes each under the snake_case form of its
     * name with the same spelling, for example total_recieve_bitrate, so changing a key string in
     * toJson changes the report format.
     */
    public Map<Integer, Integer> audioRecieveFecBitrate = new LinkedHashMap<>();
    public Map<Integer, Integer> totalRecieveBitrate = new LinkedHashMap<>();
    public Map<Integer, Integer> videoFecRecieveBitrate = new LinkedHashMap<>();
    public Map<Integer, Integer> videoRtxRecieveBitrate = new LinkedHashMap<>();
    public Map<Integer, Integer> videoAvgAssembleDelay = new LinkedHashMap<>();
    public Map<Integer, Integer> videoMaxAssembleDelay = new LinkedHashMap<>();
    public Map<Integer, Integer> videoAvgQueueOrScheduleDelay = new LinkedHashMap<>();
    public Map<Integer, Integer> videoMaxQueueOrScheduleDelay = new LinkedHashMap<>();
    public Map<Integer, Integer> videoAvgDecodeDelay = new LinkedHashMap<>();
    public Map<Integer, Integer> videoMaxDecodeDelay = new LinkedHashMap<>();
    public Map<Integer, Integer> videoAvgRecvStartToDecodeEndDelay = new LinkedHashMap<>();
    public Map<Integer, Integer> videoMaxRecvStartToDecodeEndDelay = new LinkedHashMap<>();
    public Map<Integer, Integer> videoAvgRecvStartToRendererEndDelay = new LinkedHashMap<>();
    public Map<Integer, Integer> videoMaxRecvStartToRendererEndDelay = new LinkedHashMap<>();
    public Map<Integer, Integer> controlSendAvgAppProcessDelay = new LinkedHashMap<>();
    public Map<Integer, Integer> controlSendMaxAppProcessDelay = new LinkedHashMap<>();
    public Map<Integer, Integer> controlSendAvgNetworkScheduleDelay = new LinkedHashMap<>();
    public Map<Integer, Integer> controlSendMaxNetworkScheduleDelay = new LinkedHashMap<>();
    public Map<Integer, Integer> controlSendAvgQueueDelay = new LinkedHashMap<>();
    public Map<Integer, Integer> controlSendMaxQueueDelay = new LinkedHashMap<>();
    public Map<Integer, Integer> controlSendAvgDelay = new LinkedHashMap<>();
    public Map<Integer, Integer> controlSendMaxDelay = new LinkedHashMap<>();

    /**
     * Packet loss and round-trip histograms are written last in toJson and are not part of
     * toString.
     */
    public Map<Integer, Integer> packetLossRate = new LinkedHashMap<>();
    public Map<Integer, Integer> roundTripTime = new LinkedHashMap<>();

    /**
     * Scalar counters are written as plain numbers with no bucketing; nothing in this class
     * increments or resets them.
     */
    public int receiveJankCount;
    public int receiveBigJankCount;
    public int assembleJankTime, assembleJankCount, assembleBigJankTime, assembleBigJankCount;
    /**
     * renderJankCount and renderBigJankCount go out as render_jank_count and
     * render_big_jank_count, while the renderer* group below goes out under renderer_* keys; they
     * are separate values.
     */
    public int renderJankCount, renderBigJankCount;
    public int decodeJankTime, decodeJankCount, decodeBigJankTime, decodeBigJankCount;
    public int rendererJankTime, rendererJankCount, rendererBigJankTime, rendererBigJankCount;

    /**
     * Written as play_time; its unit and when it is set are up to the code that assigns it.
     */
    public long playTime;

    /**
     * Bucket lists built by prepareLists from the maps of the same stem; they stay null until the
     * first prepareLists call, only toJson reads them, and each is replaced wholesale on every
     * prepareLists call.
     */
    private List<Bucket> audioRecieveFecBitrateList;
    private List<Bucket> totalRecieveBitrateList;
    private List<Bucket> videoFecRecieveBitrateList;
    private List<Bucket> videoRtxRecieveBitrateList;
    private List<Bucket> videoAvgAssembleDelayList;
    private List<Bucket> videoMaxAssembleDelayList;
    private List<Bucket> videoAvgQueueOrScheduleDelayList;
    private List<Bucket> videoMaxQueueOrScheduleDelayList;
    private List<Bucket> videoAvgDecodeDelayList;
    private List<Bucket> videoMaxDecodeDelayList;
    private List<Bucket> videoAvgRecvStartToDecodeEndDelayList;
    private List<Bucket> videoMaxRecvStartToDecodeEndDelayList;
    private List<Bucket> videoAvgRecvStartToRendererEndDelayList;
    private List<Bucket> videoMaxRecvStartToRendererEndDelayList;
    private List<Bucket> controlSendAvgAppProcessDelayList;
    private List<Bucket> controlSendMaxAppProcessDelayList;
    private List<Bucket> controlSendAvgNetworkScheduleDelayList;
    private List<Bucket> receiveFpsList;
    private List<Bucket> controlSendMaxNetworkScheduleDelayList;
    private List<Bucket> decodedFpsList;
    private List<Bucket> controlSendAvgQueueDelayList;
    private List<Bucket> renderFpsList;
    private List<Bucket> controlSendMaxQueueDelayList;
    private List<Bucket> bigJankFpsList;
    private List<Bucket> controlSendAvgDelayList;
    private List<Bucket> jankFpsList;
    private List<Bucket> controlSendMaxDelayList;
    private List<Bucket> presentationFpsList;
    private List<Bucket> packetLossRateList;
    private List<Bucket> decodeDelayedList;
    private List<Bucket> roundTripTimeList;
    private List<Bucket> renderDelayedList;
    private List<Bucket> receiveFrameGapMaxList;
    private List<Bucket> receiveFrameGapMinList;
    private List<Bucket> receiveFrameGapAvgList;
    private List<Bucket> decodedFrameGapMaxList;
    private List<Bucket> decodedFrameGapMinList;
    private List<Bucket> decodedFrameGapAvgList;
    private List<Bucket> renderFrameGapMaxList;
    private List<Bucket> renderFrameGapMinList;
    private List<Bucket> renderFrameGapAvgList;
    private List<Bucket> bitrateList;
    private List<Bucket> audioBitrateList;

    /**
     * True after setBackground(true) until setBackground(false); while true, getForegroundTime
     * adds nothing.
     */
    private boolean paused;
    /**
     * Start of the current foreground span in epoch milliseconds; 0 means no foreground has been
     * reported yet, and both accumulators skip while it is 0. Going to background does not clear
     * it.
     */
    private long lastResumeTime;
    /**
     * Foreground milliseconds summed so far; each long span is narrowed to int by the compound +=
     * assignment, so totals beyond Integer.MAX_VALUE milliseconds, about 24.8 days, wrap.
     */
    private int foregroundTime;
    /**
     * null until the first setBackground call.
     */
    private ConfigUrlProvider.ReportStrategy reportMode;

    /**
     * Wraps JSONObject.put so a JSONException only prints a stack trace: that one key is left out
     * and the rest of the report is still built.
     */
    private static void putJson(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the open interval when in foreground and moves lastResumeTime forward, so each span is
     * added once: resumed at 1000, called at 1500 and 1800, the result grows 500 and then 300.
     */
    public int getForegroundTime() {
        // Before any setBackground(false) lastResumeTime is 0 and the stored total comes back
        // unchanged; while paused, the span was already closed by setBackground(true).
        if (!paused && lastResumeTime > 0) {
            long nowTime = System.currentTimeMillis();
            foregroundTime += nowTime - lastResumeTime;
            lastResumeTime = nowTime;
        }
        return foregroundTime;
    }

    /**
     * Records a foreground or background switch: updates reportMode, then opens or closes a
     * foreground span. Example: setBackground(false) at 1000 and setBackground(true) at 1600 add
     * 600 and set paused; a second setBackground(true) at 2000 adds nothing because paused is
     * already true.
     */
    public void setBackground(boolean background) {
        long nowTime;
        // Once both foreground and background states were seen, the mode stays FORE_AND_BACK
        if (reportMode == null) {
            // The first call alone decides between BACK_ALWAYS and FORE_ALWAYS; later calls with
            // the same flag keep that mode.
            reportMode = background ? ConfigUrlProvider.ReportStrategy.BACK_ALWAYS : ConfigUrlProvider.ReportStrategy.FORE_ALWAYS;
        } else if (reportMode == ConfigUrlProvider.ReportStrategy.BACK_ALWAYS) {
            if (!background) {
                reportMode = ConfigUrlProvider.ReportStrategy.FORE_AND_BACK;
            }
        } else if (reportMode == ConfigUrlProvider.ReportStrategy.FORE_ALWAYS) {
            if (background) {
                reportMode = ConfigUrlProvider.ReportStrategy.FORE_AND_BACK;
            }
        }
        nowTime = System.currentTimeMillis();
        // Going to foreground only restarts the span at nowTime; if the previous call was also
        // false, the time since that earlier resume is not added, unless getForegroundTime ran in
        // between and folded in the part up to its own call.
        if (!background) {
            lastResumeTime = nowTime;
        } else if (!paused && lastResumeTime > 0) {
            foregroundTime += nowTime - lastResumeTime;
        }
        // paused is set last because the check above needs the state from before this call.
        paused = background;
    }

    /**
     * null before the first setBackground; afterwards one of the three ReportStrategy values set
     * there.
     */
    public ConfigUrlProvider.ReportStrategy getReportMode() {
        return reportMode;
    }

    /**
     * Rebuilds every Bucket list from the current contents of its map; it must run after the maps
     * are filled and before toJson, and calling it again refreshes the lists with later samples. A
     * new histogram needs a line here, a list field and a put in toJson, or it never reaches the
     * JSON.
     */
    public void prepareLists() {
        receiveFpsList = BucketConverter.toBuckets(receiveFps);
        decodedFpsList = BucketConverter.toBuckets(decodedFps);
        renderFpsList = BucketConverter.toBuckets(renderFps);
        bigJankFpsList = BucketConverter.toBuckets(bigJankFps);
        jankFpsList = BucketConverter.toBuckets(jankFps);

        presentationFpsList = BucketConverter.toBuckets(presentationFps);
        bitrateList = BucketConverter.toBuckets(bitrate);
        audioBitrateList = BucketConverter.toBuckets(audioBitrate);

        decodeDelayedList = BucketConverter.toBuckets(decodeDelayed);
        renderDelayedList = BucketConverter.toBuckets(renderDelayed);

        receiveFrameGapMaxList = BucketConverter.toBuckets(receiveFrameGapMax);
        receiveFrameGapMinList = BucketConverter.toBuckets(receiveFrameGapMin);
        receiveFrameGapAvgList = BucketConverter.toBuckets(receiveFrameGapAvg);
        decodedFrameGapMaxList = BucketConverter.toBuckets(decodedFrameGapMax);
        decodedFrameGapMinList = BucketConverter.toBuckets(decodedFrameGapMin);
        decodedFrameGapAvgList = BucketConverter.toBuckets(decodedFrameGapAvg);
        renderFrameGapMaxList = BucketConverter.toBuckets(renderFrameGapMax);
        renderFrameGapMinList = BucketConverter.toBuckets(renderFrameGapMin);
        renderFrameGapAvgList = BucketConverter.toBuckets(renderFrameGapAvg);

        videoAvgAssembleDelayList = BucketConverter.toBuckets(videoAvgAssembleDelay);
        videoMaxAssembleDelayList = BucketConverter.toBuckets(videoMaxAssembleDelay);
        videoAvgQueueOrScheduleDelayList = BucketConverter.toBuckets(videoAvgQueueOrScheduleDelay);
        videoMaxQueueOrScheduleDelayList = BucketConverter.toBuckets(videoMaxQueueOrScheduleDelay);
        videoAvgDecodeDelayList = BucketConverter.toBuckets(videoAvgDecodeDelay);
        videoMaxDecodeDelayList = BucketConverter.toBuckets(videoMaxDecodeDelay);
        audioRecieveFecBitrateList = BucketConverter.toBuckets(audioRecieveFecBitrate);
        totalRecieveBitrateList = BucketConverter.toBuckets(totalRecieveBitrate);
        videoFecRecieveBitrateList = BucketConverter.toBuckets(videoFecRecieveBitrate);
        videoRtxRecieveBitrateList = BucketConverter.toBuckets(videoRtxRecieveBitrate);
        videoAvgRecvStartToDecodeEndDelayList = BucketConverter.toBuckets(videoAvgRecvStartToDecodeEndDelay);
        videoMaxRecvStartToDecodeEndDelayList = BucketConverter.toBuckets(videoMaxRecvStartToDecodeEndDelay);
        videoAvgRecvStartToRendererEndDelayList = BucketConverter.toBuckets(videoAvgRecvStartToRendererEndDelay);
        videoMaxRecvStartToRendererEndDelayList = BucketConverter.toBuckets(videoMaxRecvStartToRendererEndDelay);
        controlSendAvgAppProcessDelayList = BucketConverter.toBuckets(controlSendAvgAppProcessDelay);
        controlSendMaxAppProcessDelayList = BucketConverter.toBuckets(controlSendMaxAppProcessDelay);
        controlSendAvgNetworkScheduleDelayList = BucketConverter.toBuckets(controlSendAvgNetworkScheduleDelay);
        controlSendMaxNetworkScheduleDelayList = BucketConverter.toBuckets(controlSendMaxNetworkScheduleDelay);
        controlSendAvgQueueDelayList = BucketConverter.toBuckets(controlSendAvgQueueDelay);
        controlSendMaxQueueDelayList = BucketConverter.toBuckets(controlSendMaxQueueDelay);
        controlSendAvgDelayList = BucketConverter.toBuckets(controlSendAvgDelay);
        controlSendMaxDelayList = BucketConverter.toBuckets(controlSendMaxDelay);

        packetLossRateList = BucketConverter.toBuckets(packetLossRate);
        roundTripTimeList = BucketConverter.toBuckets(roundTripTime);
    }

    /**
     * Turns one Bucket list into a JSON object of key to count. A null or empty list gives an
     * empty object, never null, so every histogram key appears in toJson output even without data.
     */
    private JSONObject buildJsonMap(List<Bucket> list) {
        JSONObject jsonObject = new JSONObject();
        if (list != null && list.size() > 0) {
            for (Bucket bucket : list) {
                // Single-value buckets are keyed by the value, ranges by "start-end"
                String key = bucket.end == bucket.start ? String.valueOf(bucket.start) : bucket.start + "-" + bucket.end;
                // Example: a bucket with start 10, end 19 and count 4 becomes "10-19": 4, and
                // start 30, end 30, count 7 becomes "30": 7; a later bucket with the same key
                // replaces the earlier count, as JSONObject.put does.
                putJson(jsonObject, key, bucket.count);
            }
        }
        return jsonObject;
    }

    /**
     * Builds the flat report object from the Bucket lists, the scalar counters, playTime and the
     * current stream bitrate level. It reads none of the maps, and it writes neither foreground
     * time nor report mode.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONObject receiveFpsJsonObj = buildJsonMap(receiveFpsList);
        JSONObject receiveFrameGapMaxObj = buildJsonMap(receiveFrameGapMaxList);
        JSONObject receiveFrameGapMinObj = buildJsonMap(receiveFrameGapMinList);
        JSONObject receiveFrameGapAvgObj = buildJsonMap(receiveFrameGapAvgList);

        JSONObject decodedFpsJsonObj = buildJsonMap(decodedFpsList);
        JSONObject decodeDelayedJsonObj = buildJsonMap(decodeDelayedList);
        JSONObject decodedFrameGapMaxObj = buildJsonMap(decodedFrameGapMaxList);
        JSONObject decodedFrameGapMinObj = buildJsonMap(decodedFrameGapMinList);
        JSONObject decodedFrameGapAvgObj = buildJsonMap(decodedFrameGapAvgList);

        JSONObject renderFpsJsonObj = buildJsonMap(renderFpsList);
        JSONObject renderDelayedJsonObj = buildJsonMap(renderDelayedList);
        JSONObject renderFrameGapMaxObj = buildJsonMap(renderFrameGapMaxList);
        JSONObject renderFrameGapMinObj = buildJsonMap(renderFrameGapMinList);
        JSONObject renderFrameGapAvgObj = buildJsonMap(renderFrameGapAvgList);

        JSONObject bitrateJsonObj = buildJsonMap(bitrateList);
        JSONObject audioBitrateObj = buildJsonMap(audioBitrateList);

        JSONObject presentationFpsJsonObj = buildJsonMap(presentationFpsList);
        JSONObject bigJankFpsJsonObj = buildJsonMap(bigJankFpsList);
        JSONObject jankFpsJsonObj = buildJsonMap(jankFpsList);

        // Field and key names differ in places, such as decodedFps written as decode_fps.
        putJson(json, "receive_fps", receiveFpsJsonObj);
        putJson(json, "receive_frame_gap_max", receiveFrameGapMaxObj);
        putJson(json, "receive_frame_gap_min", receiveFrameGapMinObj);
        putJson(json, "receive_frame_gap_avg", receiveFrameGapAvgObj);

        putJson(json, "decode_fps", decodedFpsJsonObj);
        putJson(json, "decode_delayed", decodeDelayedJsonObj);
        putJson(json, "decode_frame_gap_max", decodedFrameGapMaxObj);
        putJson(json, "decode_frame_gap_min", decodedFrameGapMinObj);
        putJson(json, "decode_frame_gap_avg", decodedFrameGapAvgObj);

        putJson(json, "render_fps", renderFpsJsonObj);
        putJson(json, "render_delayed", renderDelayedJsonObj);
        putJson(json, "render_frame_gap_max", renderFrameGapMaxObj);
        putJson(json, "render_frame_gap_min", renderFrameGapMinObj);
        putJson(json, "render_frame_gap_avg", renderFrameGapAvgObj);

        putJson(json, "presentation_fps", presentationFpsJsonObj);
        putJson(json, "receive_jank_count", receiveJankCount);
        putJson(json, "receive_big_jank_count", receiveBigJankCount);
        putJson(json, "render_jank_count", renderJankCount);
        putJson(json, "render_big_jank_count", renderBigJankCount);
        // Per-second jank histograms sit under *_count_sec keys, beside the scalar totals
        // render_jank_count and render_big_jank_count.
        putJson(json, "render_big_jank_count_sec", bigJankFpsJsonObj);
        putJson(json, "render_jank_count_sec", jankFpsJsonObj);
        putJson(json, "video_recieve_bitrate", bitrateJsonObj);
        putJson(json, "audio_recieve_bitrate", audioBitrateObj);

        // Read from the DataCenter singleton when toJson runs, so it is the level at serialization
        // time, not a value stored in this entity.
        putJson(json, "client_video_stream_target_bitrate_level", DataCenter.getInstance().getStreamState().getBitRateLevel());

        // Assemble, decode and renderer jank times and counts, written as plain numbers.
        putJson(json, "assemble_jank_time", assembleJankTime);
        putJson(json, "assemble_jank_count", assembleJankCount);
        putJson(json, "assemble_big_jank_time", assembleBigJankTime);
        putJson(json, "assemble_big_jank_count", assembleBigJankCount);
        putJson(json, "decode_jank_time", decodeJankTime);
        putJson(json, "decode_jank_count", decodeJankCount);
        putJson(json, "decode_big_jank_time", decodeBigJankTime);
        putJson(json, "decode_big_jank_count", decodeBigJankCount);
        putJson(json, "renderer_jank_time", rendererJankTime);
        putJson(json, "renderer_jank_count", rendererJankCount);
        putJson(json, "renderer_big_jank_time", rendererBigJankTime);
        putJson(json, "renderer_big_jank_count", rendererBigJankCount);

        // Second group of histograms; each object is complete before it is put, so building them
        // here rather than at the top changes no output.
        JSONObject audioRecieveFecBitrateObj = buildJsonMap(audioRecieveFecBitrateList);
        JSONObject totalRecieveBitrateObj = buildJsonMap(totalRecieveBitrateList);
        JSONObject videoFecRecieveBitrateObj = buildJsonMap(videoFecRecieveBitrateList);
        JSONObject videoRtxRecieveBitrateObj = buildJsonMap(videoRtxRecieveBitrateList);
        JSONObject videoAvgAssembleDelayObj = buildJsonMap(videoAvgAssembleDelayList);
        JSONObject videoMaxAssembleDelayObj = buildJsonMap(videoMaxAssembleDelayList);
        JSONObject videoAvgQueueOrScheduleDelayObj = buildJsonMap(videoAvgQueueOrScheduleDelayList);
        JSONObject videoMaxQueueOrScheduleDelayObj = buildJsonMap(videoMaxQueueOrScheduleDelayList);
        JSONObject videoAvgDecodeDelayObj = buildJsonMap(videoAvgDecodeDelayList);
        JSONObject videoMaxDecodeDelayObj = buildJsonMap(videoMaxDecodeDelayList);
        JSONObject videoAvgRecvStartToDecodeEndDelayObj = buildJsonMap(videoAvgRecvStartToDecodeEndDelayList);
        JSONObject videoMaxRecvStartToDecodeEndDelayObj = buildJsonMap(videoMaxRecvStartToDecodeEndDelayList);
        JSONObject videoAvgRecvStartToRendererEndDelayObj = buildJsonMap(videoAvgRecvStartToRendererEndDelayList);
        JSONObject videoMaxRecvStartToRendererEndDelayObj = buildJsonMap(videoMaxRecvStartToRendererEndDelayList);
        JSONObject controlSendAvgAppProcessDelayObj = buildJsonMap(controlSendAvgAppProcessDelayList);
        JSONObject controlSendMaxAppProcessDelayObj = buildJsonMap(controlSendMaxAppProcessDelayList);
        JSONObject controlSendAvgNetworkScheduleDelayObj = buildJsonMap(controlSendAvgNetworkScheduleDelayList);
        JSONObject controlSendMaxNetworkScheduleDelayObj = buildJsonMap(controlSendMaxNetworkScheduleDelayList);
        JSONObject controlSendAvgQueueDelayObj = buildJsonMap(controlSendAvgQueueDelayList);
        JSONObject controlSendMaxQueueDelayObj = buildJsonMap(controlSendMaxQueueDelayList);
        JSONObject controlSendAvgDelayObj = buildJsonMap(controlSendAvgDelayList);
        JSONObject controlSendMaxDelayObj = buildJsonMap(controlSendMaxDelayList);
        JSONObject packetLossRateListObj = buildJsonMap(packetLossRateList);
        JSONObject roundTripTimeListObj = buildJsonMap(roundTripTimeList);


        putJson(json, "audio_recieve_fec_bitrate", audioRecieveFecBitrateObj);
        putJson(json, "total_recieve_bitrate", totalRecieveBitrateObj);
        putJson(json, "video_fec_recieve_bitrate", videoFecRecieveBitrateObj);
        putJson(json, "video_rtx_recieve_bitrate", videoRtxRecieveBitrateObj);
        putJson(json, "video_avg_assemble_delay", videoAvgAssembleDelayObj);
        putJson(json, "video_max_assemble_delay", videoMaxAssembleDelayObj);
        putJson(json, "video_avg_queue_or_schedule_delay", videoAvgQueueOrScheduleDelayObj);
        putJson(json, "video_max_queue_or_schedule_delay", videoMaxQueueOrScheduleDelayObj);
        putJson(json, "video_avg_decode_delay", videoAvgDecodeDelayObj);
        putJson(json, "video_max_decode_delay", videoMaxDecodeDelayObj);
        putJson(json, "video_avg_recv_start_to_decode_end_delay", videoAvgRecvStartToDecodeEndDelayObj);
        putJson(json, "video_max_recv_start_to_decode_end_delay", videoMaxRecvStartToDecodeEndDelayObj);
        putJson(json, "video_avg_recv_start_to_renderer_end_delay", videoAvgRecvStartToRendererEndDelayObj);
        putJson(json, "video_max_recv_start_to_renderer_end_delay", videoMaxRecvStartToRendererEndDelayObj);
        putJson(json, "control_send_avg_app_process_delay", controlSendAvgAppProcessDelayObj);
        putJson(json, "control_send_max_app_process_delay", controlSendMaxAppProcessDelayObj);
        putJson(json, "control_send_avg_network_schedule_delay", controlSendAvgNetworkScheduleDelayObj);
        putJson(json, "control_send_max_network_schedule_delay", controlSendMaxNetworkScheduleDelayObj);
        putJson(json, "control_send_avg_queue_delay", controlSendAvgQueueDelayObj);
        putJson(json, "control_send_max_queue_delay", controlSendMaxQueueDelayObj);
        putJson(json, "control_send_avg_delay", controlSendAvgDelayObj);
        putJson(json, "control_send_max_delay", controlSendMaxDelayObj);

        // playTime goes out as a raw long.
        putJson(json, "play_time", playTime);

        putJson(json, "packet_loss_rate", packetLossRateListObj);
        putJson(json, "round_trip_time", roundTripTimeListObj);
        return json;
    }


    @Override
    public String toString() {
        // Lists the raw maps, not the Bucket lists, so it works before prepareLists;
        // audioRecieveFecBitrate, packetLossRate, roundTripTime and the foreground state are not
        // included.
        return "ReportDataEntity_fps{" +
                "receiveFps=" + receiveFps +
                ", decodedFps=" + decodedFps +
                ", renderFps=" + renderFps +
                ", bigJankFps=" + bigJankFps +
                ", jankFps=" + jankFps +
                ", decodeDelayed=" + decodeDelayed +
                ", renderDelayed=" + renderDelayed +
                ", receiveFrameGapMax=" + receiveFrameGapMax +
                ", receiveFrameGapMin=" + receiveFrameGapMin +
                ", receiveFrameGapAvg=" + receiveFrameGapAvg +
                ", decodedFrameGapMax=" + decodedFrameGapMax +
                ", decodedFrameGapMin=" + decodedFrameGapMin +
                ", decodedFrameGapAvg=" + decodedFrameGapAvg +
                ", renderFrameGapMax=" + renderFrameGapMax +
                ", renderFrameGapMin=" + renderFrameGapMin +
                ", renderFrameGapAvg=" + renderFrameGapAvg +
                ", bitrate=" + bitrate +
                ", audioBitrate=" + audioBitrate +
                ", presentationFps=" + presentationFps +
                ", receiveJankCount=" + receiveJankCount +
                ", receiveBigJankCount=" + receiveBigJankCount +
                ", renderJankCount=" + renderJankCount +
                ", renderBigJankCount=" + renderBigJankCount +

                ", videoAvgAssembleDelay=" + videoAvgAssembleDelay +
                ", videoMaxAssembleDelay=" + videoMaxAssembleDelay +
                ", videoAvgQueueOrScheduleDelay=" + videoAvgQueueOrScheduleDelay +
                ", videoMaxQueueOrScheduleDelay=" + videoMaxQueueOrScheduleDelay +
                ", videoAvgDecodeDelay=" + videoAvgDecodeDelay +
                ", videoMaxDecodeDelay=" + videoMaxDecodeDelay +
                ", videoAvgRecvStartToDecodeEndDelay=" + videoAvgRecvStartToDecodeEndDelay +
                ", videoMaxRecvStartToDecodeEndDelay=" + videoMaxRecvStartToDecodeEndDelay +
                ", videoAvgRecvStartToRendererEndDelay=" + videoAvgRecvStartToRendererEndDelay +
                ", videoMaxRecvStartToRendererEndDelay=" + videoMaxRecvStartToRendererEndDelay +
                ", controlSendAvgAppProcessDelay=" + controlSendAvgAppProcessDelay +
                ", controlSendMaxAppProcessDelay=" + controlSendMaxAppProcessDelay +
                ", controlSendAvgNetworkScheduleDelay=" + controlSendAvgNetworkScheduleDelay +
                ", controlSendMaxNetworkScheduleDelay=" + controlSendMaxNetworkScheduleDelay +
                ", controlSendAvgQueueDelay=" + controlSendAvgQueueDelay +
                ", controlSendMaxQueueDelay=" + controlSendMaxQueueDelay +
                ", controlSendAvgDelay=" + controlSendAvgDelay +
                ", controlSendMaxDelay=" + controlSendMaxDelay +
                ", assembleJankTime=" + assembleJankTime +
                ", assembleJankCount=" + assembleJankCount +
                ", assembleBigJankTime=" + assembleBigJankTime +
                ", assembleBigJankCount=" + assembleBigJankCount +
                ", decodeJankTime=" + decodeJankTime +
                ", decodeJankCount=" + decodeJankCount +
                ", decodeBigJankTime=" + decodeBigJankTime +
                ", decodeBigJankCount=" + decodeBigJankCount +
                ", rendererJankTime=" + rendererJankTime +
                ", rendererJankCount=" + rendererJankCount +
                ", rendererBigJankTime=" + rendererBigJankTime +
                ", rendererBigJankCount=" + rendererBigJankCount +
                ", totalRecieveBitrate=" + totalRecieveBitrate +
                ", videoFecRecieveBitrate=" + videoFecRecieveBitrate +
                ", videoRtxRecieveBitrate=" + videoRtxRecieveBitrate +
                ", playTime=" + playTime +
                '}';
    }
}
