/*
 * Parses vibration start and stop messages from JSON and drives the local vibrator through
 * VibratorUtil. Both handlers stop on empty text, a parse failure or a missing data object. Start
 * also requires an amplitude from 0 to 255 and a positive duration, and is skipped while the
 * feature is disabled. A message flagged for dual vibration uses its deviceId only when the device
 * reports dual-vibrator support; otherwise only deviceId 0 reaches the single vibrator and other
 * ids are ignored. Messages without the flag always act on the default vibrator.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.privilin.hmcp.beans.BaseWsMessage4JsonParse;
import com.privilin.hmcp.beans.VibratorMsg;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.VibratorUtil;

/**
 * Vibrator Manager
 * <li>1. Vibrator Start
 * <li>2. Vibrator Stop
 * <li>3, Stop all vibrations
 *
 *  */
public class HmVibratorManager {

    private static final String TAG = "HmVibratorManager";

    /**
     * Passed to every VibratorUtil call; it is whatever context was given to newInstance.
     */
    private Context mContext;
    /**
     * The extension capability of the vibration whether it is disabled
     */
    private boolean disabled = false;

    private HmVibratorManager() {
    }

    private HmVibratorManager(Context context) {
        this.mContext = context;
    }

    /**
     * get vibrator manager instance
     */
    public static HmVibratorManager newInstance(Context context) {
        // Returns a new manager on every call rather than a shared one.
        return new HmVibratorManager(context);
    }

    /**
     * Receive and process vibration switching information
     *
     * @param jsonText String in JSON format
     */
    public void processVibratorOn(String jsonText) {
        LogUtils.d(TAG, "start processVibratorOn : " + jsonText);
        // The disabled flag is checked only here; stop messages and stopAllVibrators still run
        // while it is set.
        if (disabled) {
            LogUtils.d(TAG, "processVibratorOn : feature is disabled");
            return;
        }

        if (TextUtils.isEmpty(jsonText)) {
            return;
        }
        BaseWsMessage4JsonParse<VibratorMsg> msg = null;
        try {
            // Parse errors are caught and logged, leaving msg null so that the null check below
            // ends processing.
            msg = JSON.parseObject(jsonText, new TypeReference<BaseWsMessage4JsonParse<VibratorMsg>>() {});
        } catch (Exception e) {
            LogUtils.e(TAG, "processVibratorOn : parse json exception : " + e);
        }

        if (msg == null) {
            LogUtils.e(TAG, "processVibratorOn : content is empty!");
            return;
        }

        VibratorMsg data = msg.data;
        if (data == null) {
            LogUtils.e(TAG, "processVibratorOn : data is empty!");
            return;
        }

        int amplitude = data.amplitude;
        // Example: an amplitude of 128 passes, while -1 or 256 drops the whole message.
        if (amplitude < 0 || amplitude > 255) {
            LogUtils.e(TAG, "processVibratorOn : amplitude is invalid");
            return;
        }
        int duration = data.duration;
        // A duration of zero or less drops the message.
        if (duration <= 0) {
            LogUtils.e(TAG, "processVibratorOn : duration is invalid");
            return;
        }

        int deviceId = data.deviceId;
        boolean isDualVibrate = data.isDualVibrate;
        // Support is queried again for every message rather than cached.
        boolean isSystemSupportDualVibrator = VibratorUtil.isSupportDualVibrator(mContext);
        LogUtils.d(TAG, "processVibratorOn : isDualVibrate " + isDualVibrate + " isSystemSupportDualVibrator " + isSystemSupportDualVibrator);
        // Example: with isDualVibrate true on a device without dual support, deviceId 0 plays on
        // the default vibrator and deviceId 1 is logged and discarded.
        if (isDualVibrate) {
            if (isSystemSupportDualVibrator) {
                VibratorUtil.startVibrate(mContext, amplitude, duration, deviceId);
            } else {
                if (deviceId == 0) {
                    VibratorUtil.startVibrate(mContext, amplitude, duration);
                } else {
                    LogUtils.d(TAG, "processVibratorOn : local device is dual-vibrator-unsupported,so this msg is discarded");
                }
            }
        } else {
            // Messages without the dual flag ignore deviceId.
            VibratorUtil.startVibrate(mContext, amplitude, duration);
        }
    }

    /**
     * Receive and process vibration closure messages
     *
     * @param jsonText String in JSON format
     */
    public void processVibratorOff(String jsonText) {
        LogUtils.d(TAG, "start processVibratorOff : " + jsonText);
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }
        BaseWsMessage4JsonParse<VibratorMsg> msg = null;
        try {
            msg = JSON.parseObject(jsonText, new TypeReference<BaseWsMessage4JsonParse<VibratorMsg>>() {});
        } catch (Exception e) {
            LogUtils.e(TAG, "processVibratorOff : parse json exception : " + e);
        }

        if (msg == null) {
            LogUtils.e(TAG, "processVibratorOff : content is empty!");
            return;
        }

        VibratorMsg data = msg.data;
        if (data == null) {
            LogUtils.e(TAG, "processVibratorOff : data is empty!");
            return;
        }

        int deviceId = data.deviceId;
        boolean isDualVibrate = data.isDualVibrate;
        boolean isSystemSupportDualVibrator = VibratorUtil.isSupportDualVibrator(mContext);
        LogUtils.d(TAG, "processVibratorOff : isDualVibrate " + isDualVibrate + " isSystemSupportDualVibrator " + isSystemSupportDualVibrator);
        // Routing mirrors processVibratorOn, so with the same flag and deviceId a stop reaches the
        // vibrator its start used.
        if (isDualVibrate) {
            if (isSystemSupportDualVibrator) {
                VibratorUtil.stopVibrate(mContext, deviceId);
            } else {
                if (deviceId == 0) {
                    VibratorUtil.stopVibrate(mContext);
                }
                // local device is dual-vibrator-unsupported,so this msg is discarded
            }
        } else {
            VibratorUtil.stopVibrate(mContext);
        }
    }

    /**
     * stop all vibrators
     */
    public void stopAllVibrators() {
        LogUtils.e(TAG, "stopAllVibrators");
        // Runs unconditionally, independent of the disabled flag and of any message.
        VibratorUtil.stopAllVibrators(mContext);
    }

    /**
     * vibrator feature disabled
     *
     * @param disabled true means the feature is disabled
     */
    public void disabled(boolean disabled) {
        LogUtils.e(TAG, "vibrator feature is " + (disabled ? "disabled" : "enabled"));
        this.disabled = disabled;
    }
}
