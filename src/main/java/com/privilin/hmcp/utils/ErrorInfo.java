package com.privilin.hmcp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON of an error callback: errorCode, errorMessage, rootCause...
 */
public class ErrorInfo {
    private final JSONObject mObject = new JSONObject();

    /**
     * A put the JSON object refuses, such as a NaN or infinite number, is logged and skipped.
     * Returns this for chaining.
     */
    public ErrorInfo put(String key, Object value) {
        try {
            mObject.put(key, value);
        } catch (JSONException e) {
            LogUtils.e("ErrorInfo", "put " + key + ": " + e);
        }
        return this;
    }

    @Override
    public String toString() {
        return mObject.toString();
    }
}
