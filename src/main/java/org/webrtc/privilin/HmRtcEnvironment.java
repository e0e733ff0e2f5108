package org.webrtc.privilin;

/**
 * Device and user values of the running session, looked up by key (dev_os, dev_model, ...).
 */
public interface HmRtcEnvironment {
    /**
     * HmRtcGlobalConfig passes null as defaultValue, so an absent key yields null.
     */
    String getStringValue(String key, String defaultValue);
}
