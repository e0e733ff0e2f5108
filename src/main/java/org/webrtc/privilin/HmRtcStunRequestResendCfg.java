/*
 * Reads STUN request-resend settings from the `HMRTC-StunRequestResend-V1` config entry, which is
 * disabled by default. The constructor loads the entry through the inherited `loadData`, then
 * keeps the retransmission timeout, retry count and RTMP-switch flag as raw strings. The getters
 * convert these on demand and fall back to -1 or false whenever the config is disabled or a value
 * is not numeric, so callers can treat negative results as "not configured".
 */
package org.webrtc.privilin;

import android.text.TextUtils;
import android.util.Log;

import org.webrtc.utils.FiledStringParser;

public class HmRtcStunRequestResendCfg extends HMRTConfig {
    private static final String TAG              = "HmRtcStunRequestResendCfg";
    private static final String HMRTC_KEY        = "HMRTC-StunRequestResend-V1";
    private static final String DEFAULT_CFG      = "enable:0";
    private static final Boolean DEFAULT_ENABLE  = false;

    private static final String FIELD_RESEND_RTO   = "resend_rto";
    private static final String FIELD_RESEND_COUNT = "resend_count";
    private static final String FIELD_SWITCH_RTMP  = "switch_rtmp";

    private String mResendRto;
    private String mResendCount;
    private String mSwitchRtmp;

    public HmRtcStunRequestResendCfg(String cfgStr) {
        super(DEFAULT_ENABLE);
        loadData(cfgStr, HMRTC_KEY, DEFAULT_CFG, DEFAULT_ENABLE);
        extractValue(getFieldParser());

        if (isEnable()) {
            Log.i(TAG, "HMConf enable the config! " + this.ToString());
        } else {
            this.setEnable(false);
            Log.i(TAG, "HMConf disable the config! " + this.ToString());
        }
    }

    private void extractValue(FiledStringParser parser) {
        // The defaults "-1" and "0" match the getters' fallbacks, so a missing field behaves the
        // same as a disabled config.
        mResendRto   = mParser.getStringValue(FIELD_RESEND_RTO,   "-1");
        mResendCount = mParser.getStringValue(FIELD_RESEND_COUNT, "-1");
        mSwitchRtmp  = mParser.getStringValue(FIELD_SWITCH_RTMP,   "0");
    }

    @Override
    public String ToString() {
        String ret = super.ToString();

        if (!TextUtils.isEmpty(mResendRto)) {
            ret += ",resend_rto:" + mResendRto;
        }

        if (!TextUtils.isEmpty(mResendCount)) {
            ret += ",resend_count:" + mResendCount;
        }

        if (!TextUtils.isEmpty(mSwitchRtmp)) {
            ret += ",switch_rtmp:" + mSwitchRtmp;
        }

        return ret;
    }

    public boolean isEnableSwitchRtmp() {
        if (isEnable()) {
            // Only the exact string "1" counts; "true" or "01" yields false.
            return "1".equals(mSwitchRtmp);
        }
        return false;
    }

    public int getResendRto() {
        if (isEnable()) {
            try {
                // Example: "200" gives 200, while "abc" is logged and falls through to -1.
                return Integer.parseInt(mResendRto);
            } catch (NumberFormatException e) {
                Log.e(TAG, e.toString());
            }
        }
        return -1;
    }

    public int getResendCount() {
        if (isEnable()) {
            try {
                // The same parse-or-minus-one rule applies as for the timeout.
                return Integer.parseInt(mResendCount);
            } catch (NumberFormatException e) {
                Log.e(TAG, e.toString());
            }
        }
        return -1;
    }

    public static String getHMRTCCfgName() {
        return HMRTC_KEY;
    }
}
