/*
 * Holds the step sizes and the long-press delay for D-pad mouse movement, and schedules the
 * long-press timer. Each step getter picks a value in priority order: a value set by
 * setDpadMouseMoveStep, then one parsed by parseConfig, then DPAD_MOUSE_STEP_DEFAULT. parseConfig
 * rewrites all three config values on every call, while app values persist once set.
 * startDpadMouseLongStepActiveTimer posts a DpadMouseLongStepActiveTimer on the main looper after
 * the configured delay. cancelDpadMouseLongStepActiveTimer must be called before another timer can
 * start, because only it clears the stored timer.
 */
package com.privilin.hmcp.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.privilin.hmcp.business.DpadMouseLongStepActiveTimer;
import com.privilin.hmcp.utils.LogUtils;

import java.util.HashMap;

public class DpadMouseModel {
    private static final String TAG = DpadMouseModel.class.getSimpleName();

    /**
     * 配置下发的步长参数
     */
    private Float configDpadMouseStep;
    /**
     * Stays null when the key is absent or rejected by parseDpadMouseLongStep;
     * getDpadMouseLongStep then falls through to the default.
     */
    private Float configDpadMouseLongStep;

    /**
     * 客户端调用者设置的步长参数
     */
    private Float appDpadMouseStep;
    /**
     * Only setDpadMouseMoveStep assigns the app values, and it never assigns null. Once set, they
     * override config for the life of this object.
     */
    private Float appDpadMouseLongStep;

    /**
     * 长按触发时间（毫秒），默认1000ms
     */
    private long dpadMouseLongStepActiveTime  = DPAD_MOUSE_LONG_STEP_ACTIVE_TIME_MS_DEFAULT;

    /**
     * 长按计时器
     */
    private DpadMouseLongStepActiveTimer dpadMouseLongStepActiveTimer;

    /**
     * 默认步长
     */
    public static final float DPAD_MOUSE_STEP_DEFAULT = 0.21F;

    /**
     * 默认长按触发时间（毫秒）
     */
    public static final long DPAD_MOUSE_LONG_STEP_ACTIVE_TIME_MS_DEFAULT = 1000L;

    /**
     * Bound to the main looper, so the long-press task runs on the main thread whichever thread
     * starts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 解析下发的配置参数
     *
     * @param tips 配置参数集合
     */
    public void parseConfig(HashMap<String, String> tips) {
        // Each parse is independent. A tips map missing a key resets that config value to null for
        // steps, or to 1000 for the delay, discarding earlier config. For example, tips holding
        // only a short step of "0.5" gives a config step of 0.5, a config long step of null and a
        // delay of 1000.
        configDpadMouseStep = parseDpadMouseShortStep(tips);
        configDpadMouseLongStep = parseDpadMouseLongStep(tips);
        dpadMouseLongStepActiveTime = parseDpadMouseLongStepActiveTime(tips);
    }

    /**
     * 设置客户端调用者的步长参数（短按与长按）
     *
     * @param step     客户端设置的dpad鼠标移动步长（短按）
     * @param longStep 客户端设置的dpad鼠标移动步长（长按）
     */
    public void setDpadMouseMoveStep(Float step, Float longStep) {
        LogUtils.i(TAG, "setDpadMouseMoveStep step = " + step + ", longStep = " + longStep);

        // 验证并设置短按步长
        if (step != null) {
            // The accepted range here is (0.2, 1.0], while parsing uses [0.21, 1.0], so 0.205 is
            // accepted here but rejected from config. A rejected or null value keeps any earlier
            // app value.
            if (step > 0.2f && step <= 1f) {
                appDpadMouseStep = step;
                LogUtils.i(TAG, "setDpadMouseMoveStep: appDpadMouseStep set to " + appDpadMouseStep);
            } else {
                LogUtils.w(TAG, "setDpadMouseMoveStep: step value " + step + " is out of valid range (0.2, 1.0], ignoring");
            }
        } else {
            LogUtils.w(TAG, "setDpadMouseMoveStep: step is null, ignoring");
        }

        // 验证并设置长按步长
        if (longStep != null) {
            if (longStep > 0.2f && longStep <= 1f) {
                appDpadMouseLongStep = longStep;
                LogUtils.i(TAG, "setDpadMouseMoveStep: appDpadMouseLongStep set to " + appDpadMouseLongStep);
            } else {
                LogUtils.w(TAG, "setDpadMouseMoveStep: longStep value " + longStep + " is out of valid range (0.2, 1.0], ignoring");
            }
        } else {
            LogUtils.w(TAG, "setDpadMouseMoveStep: longStep is null, ignoring");
        }
    }

    /**
     * 获取短按模拟鼠标的移动步长
     * 优先级: APP动态配置 > 下发配置 > 默认值
     *
     * @return 短按模拟鼠标的移动步长
     */
    public float getDpadMouseStep() {
        // 1. APP动态配置优先
        if (appDpadMouseStep != null) {
            LogUtils.d(TAG, "dpad_mouse_step-> get app step: " + appDpadMouseStep);
            // The value is unboxed to float; the null check above keeps the unboxing from
            // throwing.
            return appDpadMouseStep;
        }
        // 2. 下发配置其次
        else if (configDpadMouseStep != null) {
            LogUtils.d(TAG, "dpad_mouse_step-> get config step: " + configDpadMouseStep);
            return configDpadMouseStep;
        }
        // 3. 默认值兜底
        else {
            LogUtils.d(TAG, "dpad_mouse_step-> get default step: " + DPAD_MOUSE_STEP_DEFAULT);
            return DPAD_MOUSE_STEP_DEFAULT;
        }
    }

    /**
     * 获取长按（持续按住）模拟鼠标的移动步长
     * 优先级: APP动态配置 > 下发配置 > 默认值
     *
     * @return 长按模拟鼠标的移动步长
     */
    public float getDpadMouseLongStep() {
        // 1. APP动态配置优先
        if (appDpadMouseLongStep != null) {
            LogUtils.d(TAG, "dpad_mouse_step-> get app long step: " + appDpadMouseLongStep);
            return appDpadMouseLongStep;
        }
        // 2. 下发配置其次
        else if (configDpadMouseLongStep != null) {
            LogUtils.d(TAG, "dpad_mouse_step-> get config long step: " + configDpadMouseLongStep);
            return configDpadMouseLongStep;
        }
        // 3. 默认值兜底
        else {
            LogUtils.d(TAG, "dpad_mouse_step-> get default long step: " + DPAD_MOUSE_STEP_DEFAULT);
            // There is no separate long-step default, so long presses without an app or config
            // value move by the same 0.21 as short presses.
            return DPAD_MOUSE_STEP_DEFAULT;
        }
    }

    /**
     * 启动方向键鼠标的长按计时器。
     *
     * @param event    触发的按键事件
     * @param listener 长按事件监听器
     */
    public void startDpadMouseLongStepActiveTimer(KeyEvent event, DpadMouseLongStepActiveTimer.DpadMouseLongStepActiveTimerListener listener) {
        // 如果定时器已在运行，则直接返回，避免重复启动
        if (dpadMouseLongStepActiveTimer != null) {
            // A timer that is pending or has already run blocks a new one. Only
            // cancelDpadMouseLongStepActiveTimer clears the reference, so it must be called before
            // the next start can schedule.
            return;
        }
        // 获取配置或默认的长按激活时间
        long delay = getDpadMouseLongStepActiveTime();
        // The delay is read once at start, so a parseConfig during the wait does not change the
        // pending timer.
        LogUtils.d(TAG, "dpad_mouse_step-> start long step timer, run at " + delay + "ms after");
        // 初始化并配置定时器
        dpadMouseLongStepActiveTimer = new DpadMouseLongStepActiveTimer();
        // postDelayed takes a Runnable, so the timer is one. Its listener and event are set before
        // posting so they are in place when it runs.
        dpadMouseLongStepActiveTimer.setListener(listener);
        dpadMouseLongStepActiveTimer.setEvent(event);
        // 延迟执行定时器任务
        mHandler.postDelayed(dpadMouseLongStepActiveTimer, delay);
    }

    /**
     * 取消方向键鼠标的长按计时器。
     */
    public void cancelDpadMouseLongStepActiveTimer() {
        // removeCallbacks runs first so a task not yet due is dropped from the queue. If the task
        // already ran, the remaining steps still reset the state.
        if (dpadMouseLongStepActiveTimer != null) {
            LogUtils.d(TAG, "dpad_mouse_step-> cancel long step timer");
            // 从Handler移除回调
            mHandler.removeCallbacks(dpadMouseLongStepActiveTimer);
            // 停止定时器自身
            dpadMouseLongStepActiveTimer.cancel();
            // 清除监听和事件引用
            dpadMouseLongStepActiveTimer.setListener(null);
            dpadMouseLongStepActiveTimer.setEvent(null);
            // 清空引用
            dpadMouseLongStepActiveTimer = null;
        }
    }

    /**
     * 从配置中解析长按步长（x86_dpad_mouse_long_press_step）。
     *
     * @param tips 配置HashMap
     * @return 解析得到的步长值，如果无效或为空，则返回null
     */
    private Float parseDpadMouseLongStep(HashMap<String, String> tips) {
        if (tips == null || tips.isEmpty()) {
            LogUtils.i(TAG, "parseDpadMouseLongStep, tips is null or empty");
            return null;
        }
        // An absent key and an empty string both return null, so getDpadMouseLongStep falls
        // through.
        String strValue = tips.get("x86_dpad_mouse_long_press_step");
        if (TextUtils.isEmpty(strValue)) {
            LogUtils.i(TAG, "parseDpadMouseLongStep, x86_dpad_mouse_long_press_step is null");
            return null;
        }
        Float step = null;
        try {
            // Unparsable text throws NumberFormatException, which is caught below with step still
            // null. For example, "0.2" parses but is below 0.21 and becomes null, while "1" passes
            // as 1.0.
            step = Float.parseFloat(strValue);
            // 步长值范围校验：小于0.21或大于1.0则视为无效，设置为null
            if (step < DPAD_MOUSE_STEP_DEFAULT || step > 1.0f) {
                LogUtils.i(TAG, "parseDpadMouseLongStep, step value " + step + " is invalid (step < 0.21F || step > 1.0F), set to null");
                step = null;
            }
        } catch (NumberFormatException e) {
            LogUtils.i(TAG, "parseDpadMouseLongStep, parseFloat failed, value: " + strValue + ", error: " + e.getMessage());
        }
        LogUtils.i(TAG, "parseDpadMouseLongStep, return step value: " + step);
        return step;
    }

    /**
     * 从配置中解析短按步长（x86_dpad_mouse_short_press_step）。
     *
     * @param tips 配置HashMap
     * @return 解析得到的步长值，如果无效或为空，则返回null
     */
    private Float parseDpadMouseShortStep(HashMap<String, String> tips) {
        if (tips == null || tips.isEmpty()) {
            LogUtils.i(TAG, "parseDpadMouseShortStep, tips is null or empty");
            return null;
        }
        // Follows the same rules as the long-step parser, reading the short-press key instead.
        String strValue = tips.get("x86_dpad_mouse_short_press_step");
        if (TextUtils.isEmpty(strValue)) {
            LogUtils.i(TAG, "parseDpadMouseShortStep, x86_dpad_mouse_short_press_step is null");
            return null;
        }
        Float step = null;
        try {
            step = Float.parseFloat(strValue);
            // 步长值范围校验：小于0.21或大于1.0则视为无效，设置为null
            if (step < DPAD_MOUSE_STEP_DEFAULT || step > 1.0f) {
                LogUtils.i(TAG, "parseDpadMouseShortStep, step value " + step + " is invalid (step < 0.21F || step > 1.0F), set to null");
                step = null;
            }
        } catch (NumberFormatException e) {
            LogUtils.i(TAG, "parseDpadMouseShortStep, parseFloat failed, value: " + strValue + ", error: " + e.getMessage());
        }
        LogUtils.i(TAG, "parseDpadMouseShortStep, return step value: " + step);
        return step;
    }

    /**
     * 从配置中解析长按激活时间（x86_dpad_mouse_long_press_active_time_ms）。
     *
     * @param tips 配置HashMap
     * @return 解析得到的激活时间（毫秒），如果无效或为空，则返回默认值
     */
    private long parseDpadMouseLongStepActiveTime(HashMap<String, String> tips) {
        if (tips == null || tips.isEmpty()) {
            LogUtils.i(TAG, "parseDpadMouseLongStepActiveTime, tips is null or empty, return default: " + DPAD_MOUSE_LONG_STEP_ACTIVE_TIME_MS_DEFAULT);
            return DPAD_MOUSE_LONG_STEP_ACTIVE_TIME_MS_DEFAULT;
        }
        String strValue = tips.get("x86_dpad_mouse_long_press_active_time_ms");
        if (TextUtils.isEmpty(strValue)) {
            LogUtils.i(TAG, "parseDpadMouseLongStepActiveTime, x86_dpad_mouse_long_press_active_time_ms is null, return default: " + DPAD_MOUSE_LONG_STEP_ACTIVE_TIME_MS_DEFAULT);
            return DPAD_MOUSE_LONG_STEP_ACTIVE_TIME_MS_DEFAULT;
        }

        // Starts at the default, so a parse failure leaves 1000, which then passes the range check
        // below.
        long activeTime = DPAD_MOUSE_LONG_STEP_ACTIVE_TIME_MS_DEFAULT;
        try {
            activeTime = Long.parseLong(strValue);
        } catch (NumberFormatException e) {
            LogUtils.i(TAG, "parseDpadMouseLongStepActiveTime, parseLong failed, value: " + strValue + ", error: " + e.getMessage() + ", return default: " + DPAD_MOUSE_LONG_STEP_ACTIVE_TIME_MS_DEFAULT);
        }
        // 激活时间范围校验：小于100ms视为无效，使用默认值
        if (activeTime < 100) {
            // For example, "50" or "-5" parses but is below 100 and becomes 1000. There is no
            // upper bound, so "60000" is kept.
            LogUtils.i(TAG, "parseDpadMouseLongStepActiveTime, value " + activeTime + " is invalid (< 100), return default: " + DPAD_MOUSE_LONG_STEP_ACTIVE_TIME_MS_DEFAULT);
            activeTime = DPAD_MOUSE_LONG_STEP_ACTIVE_TIME_MS_DEFAULT;
        }
        LogUtils.i(TAG, "parseDpadMouseLongStepActiveTime, return activeTime: " + activeTime);
        return activeTime;
    }

    /**
     * 获取方向键鼠标的长按激活时间（毫秒）。
     * 优先从配置中解析，否则使用默认值。
     *
     * @return 长按激活时间（毫秒）
     */
    private long getDpadMouseLongStepActiveTime() {
        // Returns the value stored by the last parseConfig, or 1000 if parseConfig was never
        // called.
        return this.dpadMouseLongStepActiveTime;
    }
}
