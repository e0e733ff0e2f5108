package org.webrtc.privilin;

public interface HmCountlyEventRecorderCallback {
    /**
     * Receives one recorded event as key, content and time.
     */
    void recordCountlyEvent(String key, String content, long eventTime);
}
