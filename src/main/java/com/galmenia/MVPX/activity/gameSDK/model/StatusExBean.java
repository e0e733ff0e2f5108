/*
 * Carries averaged stream statistics as named values. Every field is a String except rtt_avg, a
 * double that stays 0.0 when never set.
 */
package com.galmenia.MVPX.activity.gameSDK.model;

public class StatusExBean {
    public String server_send_fps_avg;
    public String server_render_fps_avg;
    public String receive_fps_avg;
    public String render_fps_avg;
    public double rtt_avg;
    public String bitrate_avg;
    public String op_delay_avg;
    public String jank_avg;
    public String big_jank_avg;
    public String server_send_bitrate_avg;
    public String lossRate_avg;
    public String stutter_time;
}
