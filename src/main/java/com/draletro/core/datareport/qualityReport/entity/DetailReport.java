/*
 * Collects time-stamped values into one JSON object keyed by metric name, where each key holds an
 * array of {"time","value"} entries in the order they were added. The constructor seeds a
 * "config_version" entry from the quality report config center. Callers then add values through
 * putFrameValue or putValue and read the whole object with getDetails.
 */
package com.draletro.core.datareport.qualityReport.entity;

import com.draletro.core.common.CommonConfig;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.qualityReport.QualityReportConfigCenter;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailReport {
    private String tag = "QualityReportData_details";
    private boolean logEnabled = false;
    private JSONObject details;

    public DetailReport() {
        details = new JSONObject();
        try {
            // If reading the config throws, the error is logged and the object starts without
            // "config_version".
            details.put("config_version", QualityReportConfigCenter.getInstance().getConfigInfo().DETAIL_VERSION);
        } catch (Exception e) {
            VIULogger.water(VIULogger.ERROR, tag, "composeJSON exception:" + e.toString());
        }
    }

    public JSONObject getDetails() {
        return details;
    }

    public void putFrameValue(int frameIdx, String key, long timestamp, Object value) {
        try {
            // optJSONArray gives null both for a missing key and for a key holding a non-array, so
            // in either case a fresh array is stored and later puts for that key append to it.
            JSONArray array = details.optJSONArray(key);
            if (array == null) {
                array = new JSONArray();
                details.put(key, array);
            }
            // For example, two puts under "fps" give
            // {"fps":[{"time":t1,"value":v1},{"time":t2,"value":v2}]}.
            array.put(new JSONObject().put("time", timestamp).put("value", value));
            if (CommonConfig.DEBUG && logEnabled) {
                VIULogger.water(VIULogger.VERBOSE, tag, "frameIndex:" + frameIdx + ", put " + key + " : " + value);
            }
        } catch (Exception e) {
            // Failures are swallowed and the value is dropped; they are logged only when both
            // debug and logEnabled are on.
            if (CommonConfig.DEBUG && logEnabled) {
                VIULogger.water(VIULogger.VERBOSE, tag, "add exception:" + key);
            }
        }
    }

    // Records a value without a frame index.
    public void putValue(String key, long realInterval, Object value) {
        // realInterval is stored as the entry's "time" field, and the 0 index shows up only in the
        // debug log.
        putFrameValue(0, key, realInterval, value);
    }
}
