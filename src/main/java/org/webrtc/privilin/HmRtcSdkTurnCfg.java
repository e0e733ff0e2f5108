/*
 * Holds TURN credentials from a named config entry (`HMRTC-TurnCfg-V1`) loaded through the
 * inherited `loadData` and field parser, with "enable:0" as the default. The constructor loads the
 * data, then reads the user and password strings, which are empty when absent. `getAuthInfo` turns
 * them into a credential suffix only while the config is enabled.
 */
package org.webrtc.privilin;

import android.text.TextUtils;
import android.util.Log;

import org.webrtc.utils.FiledStringParser;

public class HmRtcSdkTurnCfg extends HMRTConfig {

    private static final String TAG              = "HmRtcSdkTurnCfg";
    private static final String HMRTC_KEY        = "HMRTC-TurnCfg-V1";
    private static final String DEFAULT_CFG      = "enable:0";
    private static final Boolean DEFAULT_ENABLE  = false;

    private static final String FIELD_USER       = "user";
    private static final String FIELD_PASSWORD   = "password";

    private String mUser;
    private String mPassword;

    public HmRtcSdkTurnCfg(String cfgStr) {
        super(DEFAULT_ENABLE);
        loadData(cfgStr, HMRTC_KEY, DEFAULT_CFG, DEFAULT_ENABLE);
        // This must run after `loadData`, because the values are read from the parser that call
        // fills.
        extractValue(getFieldParser());

        if (isEnable()) {
            Log.i(TAG, "HMConf enable the config! " + this.ToString());
        } else {
            this.setEnable(false);
            Log.i(TAG, "HMConf disable the config! " + this.ToString());
        }
    }

    private void extractValue(FiledStringParser parser) {
        mUser     = mParser.getStringValue(FIELD_USER,     "");
        mPassword = mParser.getStringValue(FIELD_PASSWORD, "");
    }

    @Override
    public String ToString() {
        String ret = super.ToString();

        if (!TextUtils.isEmpty(mUser)) {
            ret += ",user:" + mUser;
        }

        // the password is masked so it never reaches the logs
        if (!TextUtils.isEmpty(mPassword)) {
            ret += ",password:******";
        }

        return ret;
    }

    public String getAuthInfo() {
        if (isEnable()) {
            // For user "alice" and password "pw" this returns "@alice:pw"; with empty fields it
            // returns "@:".
            return "@" + mUser + ":" + mPassword;
        } else {
            return "";
        }
    }

    public static String getHMRTCCfgName() {
        return HMRTC_KEY;
    }
}
