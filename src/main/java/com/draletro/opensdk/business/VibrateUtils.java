/*
 * Plays haptic feedback, chosen by a strength name such as LightImpact or Failure, on the vibrator
 * obtained from the ILightPlay API. vibrate sends API 26 and newer to one-shot effects or
 * waveforms with explicit amplitudes, and older devices to a single plain vibration. Unknown names
 * produce nothing on newer devices but fall back to a default on older ones. A null name throws
 * NullPointerException from the string switch.
 */
package com.draletro.opensdk.business;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.draletro.core.api.APIFactory;
import com.draletro.core.api.ILightPlay;

/**
 * 封装震动
 */

public class VibrateUtils {
    private static final String TAG = VibrateUtils.class.getSimpleName();
    private static final long HEAVY_DURATION = 20;
    private static final int HEAVY_AMPLITUDE = 255;
    private static final long MEDIUM_DURATION = 40;
    private static final int MEDIUM_AMPLITUDE = 120;
    private static final long LIGHT_DURATION = 20;
    private static final int LIGHT_AMPLITUDE = 40;

    /**
     * Waveform timings alternate off and on in milliseconds and pair index by index with the
     * amplitude array, where 0 means off: Success waits 0, buzzes 20 ms at 40, pauses 20 ms, then
     * buzzes 20 ms at 255.
     */
    private static final long[] SUCCESS_PATTERN = new long[]{0, LIGHT_DURATION, LIGHT_DURATION, HEAVY_DURATION};
    private static final int[] SUCCESS_PATTERN_AMPLITUDE = new int[]{0, LIGHT_AMPLITUDE, 0, HEAVY_AMPLITUDE};

    private static final long[] WARNING_PATTERN = new long[]{0, LIGHT_DURATION, LIGHT_DURATION, MEDIUM_DURATION};
    private static final int[] WARNING_PATTERN_AMPLITUDE = new int[]{0, HEAVY_AMPLITUDE, 0, MEDIUM_AMPLITUDE};

    /**
     * Failure runs 120 ms at 120, 20 off, 40 ms at 120, 20 off, 20 ms at 255, 20 off, then 20 ms
     * at 40, 260 ms in all.
     */
    private static final long[] FAILURE_PATTERN = new long[]{0, MEDIUM_DURATION * 3, MEDIUM_DURATION / 2, MEDIUM_DURATION, MEDIUM_DURATION / 2, MEDIUM_DURATION / 2, MEDIUM_DURATION / 2, MEDIUM_DURATION / 2};
    private static final int[] FAILURE_PATTERN_AMPLITUDE = new int[]{0, MEDIUM_AMPLITUDE, 0, MEDIUM_AMPLITUDE, 0, HEAVY_AMPLITUDE, 0, LIGHT_AMPLITUDE};


    public static Vibrator getVibrator() {
        // Looked up on every call rather than cached.
        return APIFactory.createILightPlay().getVibrator();
    }

    public static void vibrate(String strength) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrateAboveAndroidO(strength);
        } else {
            vibrateBelowAndroidO(strength);
        }
    }

    //震动 Android api 26 以上
    public static void vibrateAboveAndroidO(String strength) {
        Log.d(TAG, "vibrateAboveAndroidO:" + strength);
        switch (strength) {
            case "LightImpact":
                getVibrator().vibrate(VibrationEffect.createOneShot(LIGHT_DURATION, LIGHT_AMPLITUDE));
                break;
            case "MediumImpact":
                getVibrator().vibrate(VibrationEffect.createOneShot(MEDIUM_DURATION, MEDIUM_AMPLITUDE));
                break;
            case "HeavyImpact":
                getVibrator().vibrate(VibrationEffect.createOneShot(HEAVY_DURATION, HEAVY_AMPLITUDE));
                break;
            case "Seletion":
                getVibrator().vibrate(VibrationEffect.createOneShot(LIGHT_DURATION, LIGHT_AMPLITUDE));
                break;
            case "Success":
                // A repeat index of -1 plays the waveform once.
                getVibrator().vibrate(VibrationEffect.createWaveform(SUCCESS_PATTERN, SUCCESS_PATTERN_AMPLITUDE, -1));
                break;
            case "Warning":
                getVibrator().vibrate(VibrationEffect.createWaveform(WARNING_PATTERN, WARNING_PATTERN_AMPLITUDE, -1));
                break;
            case "Failure":
                getVibrator().vibrate(VibrationEffect.createWaveform(FAILURE_PATTERN, FAILURE_PATTERN_AMPLITUDE, -1));
                break;

        }
    }

    //震动 Android api 26 以下
    public static void vibrateBelowAndroidO(String strength) {
        Log.d(TAG, "vibrateBelowAndroidO:" + strength);
        ILightPlay lightPlay = APIFactory.createILightPlay();
        // Default for Seletion and unknown names. The pre-26 path has no amplitude control: the
        // number is passed to vibrate(long), which takes a duration in milliseconds, so
        // HeavyImpact vibrates for 255 ms and Success for 80 ms.
        int strengthNum = 30;
        switch (strength) {
            case "Seletion":
            default:
                break;
            case "LightImpact":
                strengthNum = LIGHT_AMPLITUDE;
                break;
            case "MediumImpact":
                strengthNum = MEDIUM_AMPLITUDE;
                break;
            case "HeavyImpact":
                strengthNum = HEAVY_AMPLITUDE;
                break;
            case "Success":
                strengthNum = LIGHT_AMPLITUDE * 2;
                break;
            case "Warning":
                strengthNum = 100;
                break;
            case "Failure":
                strengthNum = 140;
                break;
        }
        lightPlay.getVibrator().vibrate(strengthNum);
    }
}
