/*
 * Turns vibration commands from a remote x86 session into local vibration, on an attached gamepad
 * or on the phone. setConfig reads one flag that allows phone vibration. handleX86Vibrator parses
 * a protobuf XInputMSG, maps its vendor code and motor speeds, and then starts or stops vibration.
 * The phone is used only when no joystick is present and the flag is on; otherwise
 * HmInputDeviceManager receives the user index, gamepad index and player id.
 */
package com.privilin.hmcp.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.proto.GSSDK;
import com.privilin.hmcp.utils.HmInputDeviceManager;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.VibratorUtil;

import java.util.Arrays;
import java.util.HashMap;

public class VibratorModel {

    private static final String TAG = VibratorModel.class.getSimpleName();
    private static final String VIBRATOR_TAG = TAG + "_VIBRATOR";

    private final int MAX_AMPLITUDE = 255;
    private final int MIN_AMPLITUDE = 1;
    private final int DEFAULT_VIBRATOR_AMPLITUDE = 128;
    private final int MAX_X86_AMPLITUDE = 65535;
    private final float VIBRATOR_CONVERSION = 0.0038910506f;
    private final boolean PHONE_VIBRATOR_DEFAULT = false;

    private boolean phoneVibrator = false;

    public VibratorModel() {

    }

    /**
     * A null or empty map leaves the current setting unchanged. A missing or empty value resets it
     * to false, exactly "1" enables it, and any other string disables it.
     */
    public void setConfig(HashMap<String, String> config) {
        String value;
        if (config != null && !config.isEmpty()) {
            value = config.get("x86_phone_vibrator_enable");
            LogUtils.i(TAG, "x86_phone_vibrator_enable = " + value);
            if (TextUtils.isEmpty(value)) {
                phoneVibrator = PHONE_VIBRATOR_DEFAULT;
                return;
            }
            if (TextUtils.equals("1", value)) {
                phoneVibrator = true;
            } else {
                phoneVibrator = false;
            }
        }
    }

    public void handleX86Vibrator(Context context,
                                  byte[] data,
                                  int gamepadIndex,
                                  String playerId) throws InvalidProtocolBufferException {
        if (!HmInputDeviceManager.isSystemAPISupportVibrator()) {
            LogUtils.d(VIBRATOR_TAG, "handleVibrator failed:SystemAPISupportVibrator is unsupported");
            return;
        }
        LogUtils.d(VIBRATOR_TAG, "handleVibrator " + Arrays.toString(data));
        // Malformed bytes make parseFrom throw InvalidProtocolBufferException, which this method
        // passes on to its caller.
        GSSDK.XInputMSG xInputMSG = GSSDK.XInputMSG.parseFrom(data);
        if (xInputMSG == null) {
            LogUtils.e(VIBRATOR_TAG, "XInputMSG is empty.");
            CountlyUtil.recordErrorEvent("XInputMSG is empty.");
            return;
        }
        LogUtils.d(VIBRATOR_TAG, "XInputMSG is " + xInputMSG);
        // Only message type 1 is handled; any other type is ignored without a log.
        if (xInputMSG.getMsgType() == 1) {
            int userIndex = xInputMSG.getUserIndex();
            int vendorValue = xInputMSG.getVendor();
            HmInputDeviceManager.Vendor vendor = null;
            // Vendor 1 maps to PS and 0 to XBOX. Any other code leaves vendor null, and null is
            // passed on to the start and stop calls.
            if (vendorValue == 1) {
                vendor = HmInputDeviceManager.Vendor.PS;
            } else if (vendorValue == 0) {
                vendor = HmInputDeviceManager.Vendor.XBOX;
            }
            int x_left = xInputMSG.getLeftMotorSpeed();
            int x_right = xInputMSG.getRightMotorSpeed();
            int amplitude = 0;
            if (x_left == 0 && x_right == 0) {
                if (context != null) {
                    // stop x86
                    if (isPhoneVibrator()) {
                        VibratorUtil.stopVibrate(context);
                        LogUtils.i(VIBRATOR_TAG, "x86, stop phone vibrator");
                    } else {
                        HmInputDeviceManager.stopVibrator(
                                userIndex, vendor, context, gamepadIndex, playerId);
                        LogUtils.i(VIBRATOR_TAG, "x86, stop joy stick vibrator");
                    }
                } else {
                    LogUtils.i(VIBRATOR_TAG, "x86, stop vibrator fail, Context is null");
                }
            } else {
                // The message duration is multiplied by 1000 and cast to int, so a duration of 2
                // becomes 2000.
                int duration = (int) (xInputMSG.getDuration() * 1000);
                // The right motor speed is used unless it is zero, in which case the left one is.
                // When both motors run, the left speed is ignored.
                if (x_left == 0) {
                    amplitude = transAmplitude(x_right);
                } else if (x_right == 0) {
                    amplitude = transAmplitude(x_left);
                } else {
                    amplitude = transAmplitude(x_right);
                }
                if (context != null) {
                    if (isPhoneVibrator()) {
                        VibratorUtil.startVibrate(context,
                                amplitude, duration);
                        LogUtils.i(TAG, "x86, phone vibrator");

                    } else {
                        HmInputDeviceManager.startVibrator(
                                userIndex,
                                vendor, amplitude,
                                duration, context,
                                gamepadIndex, playerId);
                        LogUtils.i(TAG, "x86, joy stick vibrator");
                    }
                } else {
                    LogUtils.i(TAG, "x86, vibrator fail, Context is null");
                }
            }
        }
    }

    /**
     * Maps a motor speed into 1..255: the speed is multiplied by VIBRATOR_CONVERSION, truncated
     * and clamped. For example, 32768 gives about 127.5 and so 127, while 100 gives 0.39,
     * truncates to 0 and is raised to 1.
     */
    private int transAmplitude(int handle) {
        int amplitude = (int) (handle * VIBRATOR_CONVERSION);
        amplitude = Math.min(MAX_AMPLITUDE, amplitude);
        return Math.max(MIN_AMPLITUDE, amplitude);
    }

    /**
     * 是否是手机震动
     */
    private boolean isPhoneVibrator() {
        // A connected joystick always takes precedence; the phone vibrates only when there is none
        // and the config flag is on.
        boolean hasJoyStick = HmInputDeviceManager.hasJoyStick();
        LogUtils.i(TAG, "has joy stick: " + hasJoyStick + ", phone vibrator: " + phoneVibrator);
        return !hasJoyStick && phoneVibrator;
    }
}
