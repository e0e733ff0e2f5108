package com.draletro.core.datacenter.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One minute of the platform quality report; composeJSON gives the report body with the field
 * names as they are declared.
 */
public class QualityReportData_platform {

    public int video_idr_send_count;
    public int video_idr_receive_count;
    public int rtp_loss_rank_arg;
    public int rtp_loss_rank_99;
    public int video_kbps_arg;
    public int video_kbps_99;
    public int video_op_delay_avg;
    public long video_op_delay_99;
    public int rtt_send_count;
    public int rtt_lost_count;
    public int rtt_high_count;
    public int rtt_arg;
    public int rtt_99;
    public int rtt2_arg;
    public int rtt2_99;
    public int video_ka_count;
    public long video_ka_time_ms;
    public int fps_drop_count;
    public int fps_low_count;
    public int fps_total;
    public int fps_receive_total;

    public JSONObject composeJSON() {
        JSONObject json = new JSONObject();
        // Keys are literal strings, not taken from the field names, so renaming a field leaves its
        // key unchanged; keep both in step.
        try {
            json.put("video_idr_send_count", video_idr_send_count);
            json.put("video_idr_receive_count", video_idr_receive_count);
            json.put("rtp_loss_rank_arg", rtp_loss_rank_arg);
            json.put("rtp_loss_rank_99", rtp_loss_rank_99);
            json.put("video_kbps_arg", video_kbps_arg);
            json.put("video_kbps_99", video_kbps_99);
            json.put("video_op_delay_avg", video_op_delay_avg);
            // This and video_ka_time_ms are long and go in as JSON numbers without narrowing to
            // int.
            json.put("video_op_delay_99", video_op_delay_99);
            json.put("rtt_send_count", rtt_send_count);
            json.put("rtt_lost_count", rtt_lost_count);
            json.put("rtt_high_count", rtt_high_count);
            json.put("rtt_arg", rtt_arg);
            json.put("rtt_99", rtt_99);
            json.put("rtt2_arg", rtt2_arg);
            json.put("rtt2_99", rtt2_99);
            json.put("video_ka_count", video_ka_count);
            json.put("video_ka_time_ms", video_ka_time_ms);
            json.put("fps_drop_count", fps_drop_count);
            json.put("fps_low_count", fps_low_count);
            json.put("fps_total", fps_total);
            json.put("fps_receive_total", fps_receive_total);
        } catch (JSONException ignored) {
        }
        // Each call builds a new object from the current values, so later field changes do not
        // reach an object already returned.
        return json;
    }
}
