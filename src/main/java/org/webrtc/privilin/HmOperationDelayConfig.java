/*
 * Holds the operation-delay settings read from one cloud config entry under the key
 * rtc_operation_delay_sdk. They are an enable flag from the base class plus a report interval, a
 * maximum delay, a salt in milliseconds and a debug-log switch. parseConfig has the base class
 * load the line, then copies the values out of its field parser, and the getters return the
 * results.
 */
package org.webrtc.privilin;

import org.webrtc.Logging;
import org.webrtc.RtcCountlyConstants;
import org.webrtc.utils.FiledStringParser;
import org.webrtc.privilin.countly.RtcCountlyUtil;

public class HmOperationDelayConfig extends HMRTConfig {

    private static final String TAG = "HmOperationDelayCloudConfig";
    private static final String HMRTC_KEY = "rtc_operation_delay_sdk";
    /**
     * Passed to loadData as the default config string; it names only the enable field.
     */
    private static final String DEFAULT_CFG = "enable:0";

    private static final String INTERVAL_MS_KEY = "interval_ms";
    private static final String MAX_DELAY_MS_KEY = "max_delay_ms";
    /**
     * The salt value is read from the short key "cor".
     */
    private static final String SALT_KEY = "cor";
    private static final String DEBUG_LOG_KEY = "debug_log";

    private static final boolean DEFAULT_ENABLE = false;
    private static final int DEFAULT_INTERVAL_MS = 1000;
    private static final int DEFAULT_MAX_DELAY_MS = 300;
    private static final int DEFAULT_SALT_MS = 20;
    private static final boolean DEFAULT_DEBUG_LOG = false;

    private int mIntervalMs;
    private int mMaxDelayMs;
    private int mSaltMs;
    private boolean isDebugLog;

    public HmOperationDelayConfig() {
        super(DEFAULT_ENABLE);

        reset();
    }

    public void reset() {
        mEnable = DEFAULT_ENABLE;
        mIntervalMs = DEFAULT_INTERVAL_MS;
        mMaxDelayMs = DEFAULT_MAX_DELAY_MS;
        mSaltMs = DEFAULT_SALT_MS;
        isDebugLog = DEFAULT_DEBUG_LOG;
    }

    /**
     * Reads through the inherited mParser field, not its argument, and passes the matching default
     * with each lookup.
     */
    private void extractValue(FiledStringParser parser) {
        mIntervalMs = mParser.getIntValue(INTERVAL_MS_KEY, DEFAULT_INTERVAL_MS);
        mMaxDelayMs = mParser.getIntValue(MAX_DELAY_MS_KEY, DEFAULT_MAX_DELAY_MS);
        mSaltMs = mParser.getIntValue(SALT_KEY, DEFAULT_SALT_MS);
        isDebugLog = mParser.getBoolValue(DEBUG_LOG_KEY, DEFAULT_DEBUG_LOG);
    }

    /**
     * If loading or reading throws, only mEnable is forced off; fields not yet read keep their
     * earlier values, which are the defaults right after construction. The error is logged and
     * recorded as a config-error event.
     */
    public void parseConfig(String line) {

        try {
            loadData(line, HMRTC_KEY, DEFAULT_CFG, false);
            extractValue(getFieldParser());
            Logging.i(TAG, String.format("parseConfig, enable:%b, interval:%d, " +
                    "maxDelay:%d, salt:%d, debugLog:%b", mEnable, mIntervalMs, mMaxDelayMs, mSaltMs, isDebugLog));
        } catch (Exception e) {
            mEnable = false;
            Logging.w(TAG, "because of crashed:" + e.toString());
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_CLOUD_CONFIG_ERROR,
                    HMRTC_KEY + ": parse Exception:" + e.toString());
        }
    }

    public int getIntervalMs() {
        return mIntervalMs;
    }

    public int getMaxDelayMs() {
        return mMaxDelayMs;
    }

    public int getSaltMs() {
        return mSaltMs;
    }

    public boolean isDebugLog() {
        return isDebugLog;
    }
}
