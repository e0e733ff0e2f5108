/*
 * Tracks how long the app has spent in the foreground and which of the ReportStrategy states it
 * has passed through. It also turns a list of dial sections into a "dial_rtt" JSON array.
 * updateState is meant to be called on each foreground or background switch: going to the
 * foreground opens a span, and going to the background adds that span to the running total.
 * getElapsedTime folds any open span into the total and returns it. Callers fill the public
 * sections list directly.
 */
package com.draletro.core.datareport.qualityReport.entity;

import java.util.ArrayList;
import java.util.List;

import com.draletro.core.datareport.qualityReport.ConfigUrlProvider.ReportStrategy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForegroundReport {
    /**
     * Start of the open foreground span in milliseconds; 0 until the first foreground call, which
     * both timing methods treat as no span open.
     */
    private long lastResumeTime;
    /**
     * Total in int milliseconds; the long span is narrowed by the compound assignment.
     */
    private int accumulatedTime;
    private boolean paused;
    private ReportStrategy state;

    /**
     * 段落记录集合
     */
    public List<DialSection> sections = new ArrayList<>();

    private static void putSafely(JSONObject json, String key, Object value) {
        try {
            json.put(key, value); // 统一处理 JSON 的 put() 异常
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * While in the foreground, each call adds the time since the last resume to the total and
     * moves lastResumeTime to now, so each span is counted once.
     */
    public int getElapsedTime() {
        if (!paused && lastResumeTime > 0) {
            long now = System.currentTimeMillis();
            accumulatedTime += (now - lastResumeTime);
            lastResumeTime = now;
        }
        return accumulatedTime;
    }

    /**
     * The state only widens: the first call picks BACK_ALWAYS or FORE_ALWAYS, and a later call in
     * the other mode moves it to FORE_AND_BACK, which is never left. For example, the calls
     * background, background, foreground give BACK_ALWAYS, BACK_ALWAYS, FORE_AND_BACK.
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
     * 拨测 RTT：{"dial_rtt":[{"dial_area_type":..,"dial_idc":..,"rtt_95":..}]}
     */
    public JSONObject toDialRttJson() {
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();

        // A null or empty list yields {} with no "dial_rtt" key, not an empty array.
        if (sections == null || sections.size() == 0) {
            return result;
        }

        for (int i = 0; i < sections.size(); i++) {
            DialSection sectionFg = sections.get(i);
            JSONObject obj = new JSONObject();
            putSafely(obj, "dial_area_type", sectionFg.areaType);
            putSafely(obj, "dial_idc", sectionFg.idc);
            // The section's timestamp is not written to the JSON.
            putSafely(obj, "rtt_95", sectionFg.rtt95);
            array.put(obj);
        }
        putSafely(result, "dial_rtt", array);

        return result;
    }

    /**
     * 拨测 RTT 拨测区域 + 拨测值
     */
    public static class DialSection {
        public int areaType;
        public int idc;
        public int rtt95;
        public long timestamp; // 时间戳

        public DialSection(int areaType, int idc, int rtt95, long ts) {
            this.areaType = areaType;
            this.idc = idc;
            this.rtt95 = rtt95;
            this.timestamp = ts;
        }

        @Override
        public String toString() {
            // Uses the JSON key names plus ts, for logging.
            return "SectionData{" +
                    "dial_area_type=" + areaType +
                    ", dial_idc=" + idc +
                    ", rtt_95=" + rtt95 +
                    ", ts=" + timestamp +
                    '}';
        }
    }
}
