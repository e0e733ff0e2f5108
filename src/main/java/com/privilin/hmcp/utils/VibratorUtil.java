/*
 * Wraps the system vibrator for one-shot vibration, stopping and capability checks, and every
 * public entry first requires the VIBRATE permission. On Android 12 (API 31) and later, a positive
 * vibrator id selects one vibrator from VibratorManager, reached by reflection. Id -1 or an older
 * release falls back to the single Context.VIBRATOR_SERVICE. Reflection failures are caught and
 * logged, which leaves the vibrator null or the check false.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * 震动工具类, 该工具负责 震动相关操作
 */
public class VibratorUtil {

    /**
     * log tag
     * */
    private static final String TAG = "VibratorUtil";

    /**
     * 默认的vibrator id
     * */
    private static final int UNKNOWN_VIBRATOR_ID = -1;

    private VibratorUtil() {
        //空构造
    }

    /**
     * 启动震动
     *
     * @param context   上下文
     * @param amplitude 振动幅度
     * @param duration  震动时长
     */
    public static void startVibrate(Context context, int amplitude, int duration) {
        // The default id -1 is not positive, so getVibrator always uses the default vibrator
        // service for this overload.
        startVibrate(context, amplitude, duration, UNKNOWN_VIBRATOR_ID);
    }

    /**
     * 启动震动
     *
     * @param context   上下文
     * @param amplitude 振动幅度
     * @param duration  震动时长
     * @param vibratorId vibrator id
     */
    public static void startVibrate(Context context, int amplitude, int duration, int vibratorId) {
        LogUtils.d(TAG, "startVibrate amplitude:" + amplitude + " duration:" + duration + " vibratorId:" + vibratorId);
        // hasVibratorPermission also returns false for a null context, so a null context ends here
        // before getVibrator is reached.
        if (!hasVibratorPermission(context)) {
            return;
        }

        Vibrator vibrator = getVibrator(context, vibratorId);
        if (vibrator == null) {
            return;
        }

        // createOneShot exists from API 26; it throws IllegalArgumentException if duration is not
        // positive or if amplitude is neither in 1..255 nor DEFAULT_AMPLITUDE. On older releases
        // amplitude is ignored and duration is taken as milliseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(duration, amplitude);
            LogUtils.d(TAG, "startVibrate with amplitude");
            vibrator.vibrate(vibrationEffect);
        } else {
            LogUtils.d(TAG, "startVibrate without amplitude");
            vibrator.vibrate(duration);
        }
    }

    /**
     * 停止震动
     *
     * @param context   上下文
     */
    public static void stopVibrate(Context context) {
        // Cancels only the vibrator resolved for the id; an id the device does not report resolves
        // to null, so nothing is cancelled.
        stopVibrate(context, UNKNOWN_VIBRATOR_ID);
    }

    /**
     * 停止震动
     *
     * @param context   上下文
     * @param vibratorId vibrator id
     */
    public static void stopVibrate(Context context, int vibratorId) {
        LogUtils.d(TAG, "stopVibrate start, vibratorId:" + vibratorId);
        if (!hasVibratorPermission(context)) {
            return;
        }

        Vibrator vibrator = getVibrator(context, vibratorId);
        if (vibrator == null) {
            return;
        }

        LogUtils.d(TAG, "stopVibrate end,vibratorId" + vibratorId);
        vibrator.cancel();
    }

    /**
     * Unlike stopVibrate, on API 31 and later this cancels every vibrator at once through
     * VibratorManager.cancel instead of one resolved by id.
     */
    public static void stopAllVibrators(Context context) {
        LogUtils.d(TAG, "stopAllVibrators");
        if (!hasVibratorPermission(context)) {
            return;
        }

        if (context == null) {
            LogUtils.e(TAG, "stopAllVibrators context is null");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                // 双震动器支持
                Class<?> vmClass = Class.forName("android.os.VibratorManager");
                // Looks up getSystemService(Class) on the context's runtime class and invokes it
                // with the VibratorManager class, which matches
                // context.getSystemService(VibratorManager.class).
                Object vibratorManager = context.getClass()
                    .getMethod("getSystemService", Class.class)
                    .invoke(context, vmClass);
                vmClass.getMethod("cancel").invoke(vibratorManager);
                LogUtils.d(TAG, "stopAllVibrators : dual-vibrator");
            } catch (Exception e) {
                LogUtils.e(TAG, "Failed to stop dual vibrators: " + e.getMessage());
            }
        } else {
            // 单震动器处理
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                LogUtils.d(TAG, "stopAllVibrators : single-vibrator");
                vibrator.cancel();
            }
        }
    }


    private static Vibrator getVibrator(Context context, int vibratorId) {
        if (context == null) {
            LogUtils.e(TAG, "getVibrator context is null");
            return null;
        }
        Vibrator vibrator = null;
        // Both conditions must hold; an id of 0 or below, or a release before API 31, uses the
        // default vibrator service instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && vibratorId > 0) {
            // 双震动器支持：使用Android 12+的VibratorManager
            try {
                Class<?> vmClass = Class.forName("android.os.VibratorManager");
                Object vibratorManager = context.getClass()
                    .getMethod("getSystemService", Class.class)
                    .invoke(context, vmClass);

                // If getVibratorIds returns null, reading its length throws NullPointerException,
                // and the catch below turns that into a null result.
                int[] vibratorIds = (int[]) vmClass.getMethod("getVibratorIds").invoke(vibratorManager);

                // The id is compared with the values in vibratorIds; an id not reported by the
                // device leaves the result null.
                for (int i = 0; i < vibratorIds.length; i++) {
                    if (vibratorId == vibratorIds[i]) {
                        // The reported id vibratorIds[i] is passed to getVibrator.
                        vibrator = (Vibrator) vmClass.getMethod("getVibrator", int.class).invoke(vibratorManager, vibratorIds[i]);
                        LogUtils.d(TAG, "getVibrator : dual-vibrator is ready,and id is " + vibratorIds[i]);
                        break;
                    }
                }

            } catch (Exception e) {
                LogUtils.e(TAG, "Failed to get dual vibrator: " + e.getMessage());
            }
        } else {
            // 单震动器：兼容Android 12以下版本
            LogUtils.d(TAG, "getVibrator : single-vibrator is ready");
            // getSystemService can return null here; both callers check for that before use.
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }

    /**
     * 判断vibrator硬件是否支持双开
     * @param context context
     * @return 支持双开时返回true
     * */
    public static boolean isSupportDualVibrator(Context context) {
        if (!hasVibratorPermission(context)) {
            return false;
        }
        if (context == null) {
            LogUtils.e(TAG, "isSupportDualVibrator context is null");
            return false;
        }

        // Stays false below API 31 and on any reflection failure.
        boolean isSupport = false;
        // 双震动器支持：使用Android 12+的VibratorManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                Class<?> vmClass = Class.forName("android.os.VibratorManager");
                Object vibratorManager = context.getClass()
                        .getMethod("getSystemService", Class.class)
                        .invoke(context, vmClass);

                int[] vibratorIds = (int[]) vmClass.getMethod("getVibratorIds").invoke(vibratorManager);
                // A null id array counts as zero; ids {1, 2} give count 2 and true, while {1}
                // gives false.
                int count = vibratorIds != null ? vibratorIds.length : 0;
                LogUtils.e(TAG, "isSupportDualVibrator getVibratorIds length is " + count);
                isSupport = count > 1;
            } catch (Exception e) {
                LogUtils.e(TAG, "Failed to check dual vibrator support: " + e.getMessage());
            }
        }
        return isSupport;
    }

    /**
     * Checks only the default service's hasVibrator, whatever the API level or vibrator ids.
     */
    public static boolean isSupportVibratorAbility(Context context) {
        if (!hasVibratorPermission(context)) {
            return false;
        }

        if (context == null) {
            LogUtils.e(TAG, "isSupportVibratorAbility context is null");
            return false;
        }

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            LogUtils.e(TAG, "isSupportVibratorAbility vibrator is null");
            return false;
        }

        return vibrator.hasVibrator();
    }

    public static boolean hasVibratorPermission(Context context) {
        boolean hasPermission;

        if (context == null) {
            LogUtils.e(TAG, "hasVibratorPermission not:" + "context is null");
            return false;
        }

        // checkCallingOrSelfPermission passes if either the IPC caller or this app holds VIBRATE;
        // outside an IPC call it checks this app itself.
        hasPermission = context.checkCallingOrSelfPermission("android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            LogUtils.e(TAG, "hasVibratorPermission not:" + "hasPermission is false");
        }

        return hasPermission;
    }


}
