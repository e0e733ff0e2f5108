/*
 * Reads a UDP port range and an RTMP-switch flag from the `HMRTC-UdpPort-V1` config entry, which
 * is disabled by default. The constructor loads the entry through the inherited `loadData` and
 * keeps both values as strings. `getPortRange` parses the "min-max" text into a small holder on
 * each call, using 0 for any bound that is missing, out of range or not numeric.
 */
package org.webrtc.privilin;

import android.text.TextUtils;
import android.util.Log;

import org.webrtc.utils.FiledStringParser;

public class HmRtcUdpPortCfg extends HMRTConfig {
    private static final String TAG              = "HmRtcUdpPortCfg";
    private static final String HMRTC_KEY        = "HMRTC-UdpPort-V1";
    private static final String DEFAULT_CFG      = "enable:0";
    private static final Boolean DEFAULT_ENABLE  = false;
    private static final String FIELD_PORTRANGE   = "port_range";
    private static final String FIELD_SWITCH_RTMP = "switch_rtmp";
    private String mPortRange;
    private String mSwitchRtmp;

    /**
     * A plain value holder; both ports stay 0 unless `getPortRange` parses a valid value for them.
     */
    public static class HmRtcUdpPortRangeCfg {
        public int udpMinPort;
        public int udpMaxPort;
    }

    public HmRtcUdpPortCfg(String cfgStr) {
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
        // With the default "0-0", an enabled config that has no `port_range` yields the range 0-0.
        mPortRange   = mParser.getStringValue(FIELD_PORTRANGE,   "0-0");
        mSwitchRtmp  = mParser.getStringValue(FIELD_SWITCH_RTMP, "0");
    }

    @Override
    public String ToString() {
        String ret = super.ToString();

        if (!TextUtils.isEmpty(mPortRange)) {
            ret += ",port_range:" + mPortRange;
        }

        if (!TextUtils.isEmpty(mSwitchRtmp)) {
            ret += ",switch_rtmp:" + mSwitchRtmp;
        }

        return ret;
    }

    public boolean isEnableSwitchRtmp() {
        if (isEnable()) {
            return "1".equals(mSwitchRtmp);
        }
        return false;
    }

    public HmRtcUdpPortRangeCfg getPortRange() {
        HmRtcUdpPortRangeCfg range = new HmRtcUdpPortRangeCfg();
        if (isEnable()) {
            // "1000-2000" gives 1000 and 2000. "-1-5" splits into three parts, so both ports stay
            // 0.
            String[] strMinMax = mPortRange.split("-");
            if (strMinMax.length == 2) {
                try {
                    range.udpMinPort = Integer.parseInt(strMinMax[0]);
                    range.udpMaxPort = Integer.parseInt(strMinMax[1]);

                    // Each bound is checked on its own: "70000-2000" gives a minimum of 0 and a
                    // maximum of 2000.
                    if (range.udpMinPort < 0 || range.udpMinPort > 65535) {
                        range.udpMinPort = 0;
                    }

                    if (range.udpMaxPort < 0 || range.udpMaxPort > 65535) {
                        range.udpMaxPort = 0;
                    }
                } catch (NumberFormatException e) {
                    // If the maximum fails to parse after the minimum succeeded, this also clears
                    // the minimum, so no half-parsed range is returned.
                    range.udpMinPort = 0;
                    range.udpMaxPort = 0;
                    Log.e(TAG, e.toString());
                }
            }
        }
        return range;
    }

    public static String getHMRTCCfgName() {
        return HMRTC_KEY;
    }
}
