package com.privilin.hmcp.listeners;

import org.json.JSONObject;

public interface HmStreamerIPCallback {
    /**
     * Receives the new streamer address as JSON when the connection IP changes.
     */
    void onConnectionIPChanged(JSONObject address);
}
