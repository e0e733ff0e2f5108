package org.webrtc.privilin.countly;

public interface HmCountlyCallback {
    /**
     * Passes an event id, its reason and a delay outward.
     */
    void callBackToSaasSDK(String eventId, String reason, long dataDelayTime);
}
