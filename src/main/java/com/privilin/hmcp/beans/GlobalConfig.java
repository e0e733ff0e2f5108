/*
 * Reads per-session string settings from a map of pass-through parameters and turns them into
 * typed values, falling back to a fixed default when a key is absent, empty or unparsable. Most
 * getters take the map as an argument and keep no state. The parse methods store their results in
 * public fields (keyboard map JSON, gamepad and touch mapping objects, key-map content strings)
 * for other code to read. parseEnable and parseLongTouchBtnList read the configs field instead, so
 * that field must be assigned first. getX86VirtualLayoutConfig passes the layout string through
 * mergeConfig, which overlays key-map content captured earlier by getX86KeyMapContentConfig and
 * parseIsUseLargeConfig; if those have not run, no overlay is applied.
 */
package com.privilin.hmcp.beans;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.business.display.HmScreenMonitor;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.virtual.HmVirtualDeviceManager;
import com.privilin.hmcp.virtual.HmVirtualDeviceUtils;
import com.privilin.hmcp.virtual.bean.HmVirtualLayoutBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局配置
 */
public class GlobalConfig {

    private static final String TAG = GlobalConfig.class.getSimpleName();
    /**
     * Pass-through parameters read by parseEnable and parseLongTouchBtnList; every other method
     * takes its own map argument and ignores this field.
     */
    public HashMap<String, String> configs;
    /**
     * Only parseKeyboardMapConfigs writes it; a parse exception there leaves the earlier value in
     * place, so a map from a previous call can survive a bad update.
     */
    public JSONObject x86KeyboardMapConfigs; // 保存键盘映射配置
    /**
     * Set by parseGamepadMappingConfig, which sorts its mouse refresh rates by ascending interval
     * right after parsing.
     */
    public JoyStickMappingConfig mJoyStickMappingConfig; // 保存手柄映射配置
    /**
     * Set by parseTouchesMappingConfig; left unchanged when the key is missing or empty.
     */
    public TouchesMappingConfig mTouchesMappingConfig; // 保存触屏映射配置
    /**
     * RTCSurfaceRenderer截图开关
     */
    public boolean rtcSurfaceRendererScreenShotEnable = false;
    /**
     * Raw key-map content strings, normal and large-screen, plus the large-screen and aspect-ratio
     * flags; created lazily by getX86KeyMapContentConfig or parseIsUseLargeConfig and read by
     * mergeConfig and its process helpers.
     */
    public X86KeyMapContentConfig mKeyMapConfig;

    /**
     * 获取客户端输入类型是否支持，并且是否开启输入
     *
     * @param configs 透传参数
     * @return true支持输入并且开启，false默认不开启
     */
    public boolean parseClientImeTypeEnable(HashMap<String, String> configs) {
        // Only the exact string "1" enables client input; "true", " 1", "2", a null value and a
        // missing key all give false.
        if (configs != null && configs.containsKey("client_ime_type_enable")) {
            String client_ime_type = configs.get("client_ime_type_enable");
            LogUtils.d(TAG, "client_ime_type-> enable: " + client_ime_type);
            return "1".equals(client_ime_type);
        }
        LogUtils.d(TAG, "client_ime_type-> client_ime_type_enable is not config");
        return false;
    }

    /**
     * 获取服务端输入法的输入类型
     *
     * @param configs 透传参数
     * @return 默认为0
     */
    public int getServerImeType(HashMap<String, String> configs) {
        // Zero is the fallback both for a missing key and for a value that is not a decimal
        // integer; a key mapped to null also lands here, because parseInt(null) throws
        // NumberFormatException.
        int ime_type = 0;
        if (configs != null && configs.containsKey("ime_type")) {
            try {
                ime_type = Integer.parseInt(configs.get("ime_type"));
            } catch (NumberFormatException e) {
                LogUtils.e(TAG, "ime_typeerror:" + e.getLocalizedMessage());
            }
        }
        return ime_type;
    }

    /**
     * 手指抬起处理方式，取值1或2，默认1
     *
     * @param configs 透传参数
     * @return 配置类型
     */
    public int getTouchUpPolicy(HashMap<String, String> configs) {
        final int defaultTouchUpPolicy = 1;
        // 非空校验
        if (null == configs || configs.isEmpty()) {
            return defaultTouchUpPolicy;
        }
        String tipString = configs.get("touch_up_policy");
        LogUtils.d(TAG, "touch up policy config value : " + tipString);
        // 异常字段校验
        if (TextUtils.isEmpty(tipString)) {
            return defaultTouchUpPolicy;
        }
        try {
            int policy = Integer.parseInt(tipString);
            // Only 1 and 2 are kept: "3" or "0" parse fine but are replaced by 1, and "abc" fails
            // parsing and also yields 1.
            if (policy < 1 || policy > 2) {
                policy = defaultTouchUpPolicy;
            }
            return policy;
        } catch (NumberFormatException exception) {
            return defaultTouchUpPolicy;
        }
    }

    /**
     * 横竖屏切换监听使能状态
     *
     * @param configs 透传参数
     * @return 横竖屏切换监听开关
     */
    public int getScreenOrientationChangeEnable(HashMap<String, String> configs) {
        if (null == configs) {
            return 0;
        }
        String tipString = configs.get("screen_orientation_monitor_enable");
        LogUtils.d(HmScreenMonitor.TAG, "Screen monitor enable config is: " + tipString);
        // 异常字段校验
        if (TextUtils.isEmpty(tipString)) {
            return 0;
        }
        try {
            // Unlike getTouchUpPolicy there is no range check, so any integer, including a
            // negative one, is returned as parsed; only a missing, empty or non-numeric value maps
            // to 0.
            return Integer.parseInt(tipString);
        } catch (NumberFormatException exception) {
            return 0;
        }
    }

    /**
     * 横竖屏信令超时时间配置，以数组形式返回
     *
     * @param configs 配置数据
     * @return 横竖屏的超时时间配置 列表
     */
    public Integer[] getScreenOrientationChangeOrderTimeout(HashMap<String, String> configs) {
        if (null == configs) {
            return null;
        }
        String tipString = configs.get("screen_orientation_order_time_out");
        LogUtils.d(HmScreenMonitor.TAG, "Screen order timeout config is: " + tipString);
        // 异常字段校验
        if (TextUtils.isEmpty(tipString)) {
            return null;
        }
        // 解析配置信息
        final List<Integer> timeoutList = new ArrayList<>();
        final int timeoutMiniLimit = 1000;
        // Entries are comma-separated and parsed one by one, so "500,abc,3000" yields [1000,
        // 3000]: 500 is raised to the 1000 floor and abc is dropped silently. An entry with a
        // space, such as " 2000", also fails parseInt and is dropped.
        String[] elements = tipString.split(",");
        timeoutList.clear();
        for (String item : elements) {
            try {
                timeoutList.add(Math.max(Integer.parseInt(item), timeoutMiniLimit));
            } catch (NumberFormatException exception) {
            }
        }
        // Returns null rather than an empty array when no entry parsed, so callers see the same
        // result as for a missing key.
        return !timeoutList.isEmpty() ? timeoutList.toArray(new Integer[timeoutList.size()]) : null;
    }

    /**
     * 获取鼠标侧滑按下的时间长度
     *
     * @return 鼠标侧滑周期
     */
    public long getMouseSlideTouchTime(HashMap<String, String> configs) {
        final long defaultSlideTime = 800;
        // 非空校验
        if (null == configs || configs.isEmpty()) {
            return defaultSlideTime;
        }
        // 鼠标侧滑触发周期(ms)
        String tipString = configs.get("mouse_slide_mode_down_duration");
        LogUtils.d(HmScreenMonitor.TAG, "mouse slide touch time config is: " + tipString);
        // 异常字段校验
        if (TextUtils.isEmpty(tipString)) {
            return defaultSlideTime;
        }
        // 异常抛出校验
        try {
            long mouseSlideTime = Long.parseLong(tipString);
            // A zero or negative duration falls back to 800; for example "-5" parses but returns
            // 800.
            return mouseSlideTime > 0 ? mouseSlideTime : defaultSlideTime;
        } catch (NumberFormatException exception) {
            return defaultSlideTime;
        }
    }

    /**
     * 获取鼠标偏移量配置
     *
     * @return 鼠标偏移量
     */
    public int getMouseSlideOffset(HashMap<String, String> configs) {
        final int defaultSlideOffset = 10;
        // 非空校验
        if (null == configs || configs.isEmpty()) {
            return defaultSlideOffset;
        }
        // 鼠标侧滑偏移量 (pixel)
        String tipString = configs.get("mouse_slide_mode_down_move_distance");
        LogUtils.d(HmScreenMonitor.TAG, "mouse slide offset config is: " + tipString);
        // 异常字段校验
        if (TextUtils.isEmpty(tipString)) {
            return defaultSlideOffset;
        }
        // 异常抛出校验
        try {
            int mouseSlideOffset = Integer.parseInt(tipString);
            // Same rule as the slide time: a non-positive offset such as "0" returns the default
            // of 10.
            return mouseSlideOffset > 0 ? mouseSlideOffset : defaultSlideOffset;
        } catch (NumberFormatException exception) {
            return defaultSlideOffset;
        }
    }

    /**
     * 获取并处理虚拟视图配置
     *
     * @param configs 配置数据
     * @return 虚拟视图的对象实体
     */
    public HmVirtualLayoutBean getX86VirtualLayoutConfig(HashMap<String, String> configs, Context mContext, String connectId) {
        // The raw layout string comes from the configs and context via HmVirtualDeviceUtils.
        // mergeConfig may then overlay the key-map content captured earlier, and only the merged
        // string is handed to the virtual device manager for this connection.
        String configStr = HmVirtualDeviceUtils.getX86VirtualLayoutConfigStr(configs, mContext);
        configStr = mergeConfig(configStr);
        return HmVirtualDeviceManager.get().loadingLayoutFromJson(configStr, connectId, mContext);
    }

    /**
     * 获取限制的输入内容
     *
     * @param configs 配置的数据
     * @return 限制的字符字符串
     */
    public String getImeDigits(HashMap<String, String> configs) {
        // 非空校验
        if (null == configs || configs.isEmpty()) {
            // Returns null for a null or empty map; otherwise it returns the raw value, which is
            // also null when the key is absent. No trimming or validation is applied.
            return null;
        }
        String tipString = configs.get("ime_digits");
        LogUtils.d(TAG, "ime digits config: " + tipString);
        return tipString;
    }

    /**
     * 获取X86触屏模式点击的延迟时间
     *
     * @param configs 配置数据
     * @return 延迟时间
     */
    public int getTouchScreenModeClickDelay(HashMap<String, String> configs) {
        // 非空校验
        if (null == configs || configs.isEmpty()) {
            return 0;
        }
        String tipString = configs.get("touch_screen_mode_click_delay");
        LogUtils.d(HmScreenMonitor.TAG, "x86 touch screen mode click delay config is: " + tipString);
        // 异常字段校验
        if (TextUtils.isEmpty(tipString)) {
            return 0;
        }
        // 异常抛出校验
        try {
            int delayTime = Integer.parseInt(tipString);
            // Negative delays are clamped to 0, so "-100" returns 0, while "150" passes through
            // unchanged.
            return Math.max(delayTime, 0);
        } catch (NumberFormatException exception) {
            return 0;
        }
    }

    /**
     * 解析键盘映射配置
     *
     * @param configs 配置数据
     */
    public void parseKeyboardMapConfigs(HashMap<String, String> configs, Context context) {
        if (configs == null || configs.isEmpty()) {
            LogUtils.e(TAG, "parseKeyboardMapConfigs failed:params is invalid");
            return;
        }
        String configStr = configs.get("x86_key_map_game_list");
        String configStrLargeScreen = configs.get("x86_key_map_game_list_large_screen");
        // The large-screen list replaces the normal one only when usingLargeScreenConfig agrees
        // and that list is non-empty; otherwise the normal list is used even on a large screen.
        boolean usingLargeScreen = HmVirtualDeviceUtils.usingLargeScreenConfig(configs, context);
        if (usingLargeScreen && !TextUtils.isEmpty(configStrLargeScreen)) {
            LogUtils.i(TAG, "parseKeyboardMapConfigs usingLargeScreen true");
            configStr = configStrLargeScreen;
            // dealUsingLargeLayoutConfig is told which list was actually chosen, so an empty
            // large-screen string makes it receive false even when usingLargeScreen was true.
            HmVirtualDeviceUtils.dealUsingLargeLayoutConfig(true);
        } else {
            LogUtils.i(TAG, "parseKeyboardMapConfigs usingLargeScreen false");
            HmVirtualDeviceUtils.dealUsingLargeLayoutConfig(false);
        }
        try {
            // A JSONException is logged and reported but not rethrown, and the field then keeps
            // whatever it held before, which the following check inspects.
            this.x86KeyboardMapConfigs = JSON.parseObject(configStr);
        } catch (JSONException e) {
            LogUtils.i(TAG, "x86KeyboardMapConfigs config is invalid");
            CountlyUtil.recordErrorEvent("x86KeyboardMapConfigs config is invalid");
        }
        // This check only logs and reports; it does not reset the field or signal failure to the
        // caller.
        if (x86KeyboardMapConfigs == null || x86KeyboardMapConfigs.isEmpty()) {
            LogUtils.i(TAG, "x86KeyboardMapConfigs is null or empty, please reset config");
            CountlyUtil.recordErrorEvent("x86KeyboardMapConfigs is null or empty, please reset config");
        } else {
            LogUtils.i(TAG, "x86KeyboardMapConfigs size: " + x86KeyboardMapConfigs.size());
        }
    }

    /**
     * @param configs 透传参数
     * @return 屏幕滑动配置信息，可以为null
     */
    public X86ScreenSlideConfig getScreenSlideConfig(HashMap<String, String> configs) {
        if (configs == null || configs.isEmpty()) {
            LogUtils.e(TAG, "getScreenSlideConfig tips is empty ");
            return null;
        }
        final String configInfo = configs.get("x86_screen_slide_config");
        LogUtils.d(TAG, "x86_screen_slide_config getScreenSlideConfig config is: " + configInfo);
        if (TextUtils.isEmpty(configInfo)) {
            return null;
        }
        X86ScreenSlideConfig config = null;
        try {
            // Any exception from JsonUtil.parseObject is swallowed, so a malformed string gives
            // the same null result as a missing key.
            config = JsonUtil.parseObject(configInfo, X86ScreenSlideConfig.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "getScreenSlideConfig config parse exception : " + e);
        }
        LogUtils.d(TAG, "getScreenSlideConfig config after parsed is: " + (config == null ? "null" : config.toString()));
        return config;
    }

    /**
     * 解析手柄映射配置
     *
     * @param configs 透传参数
     */
    public void parseGamepadMappingConfig(HashMap<String, String> configs) {
        if (configs == null || configs.isEmpty()) {
            LogUtils.e(TAG, "getGamepadMappingConfig tips is empty ");
            return;
        }
        final String configInfo = configs.get("x86_keyboard_mapper_gamepad");
        LogUtils.d(TAG, "x86_keyboard_mapper_gamepad getGamepadMappingConfig config is: " + configInfo);
        if (TextUtils.isEmpty(configInfo)) {
            LogUtils.e(TAG, "getGamepadMappingConfig value is empty ");
            return;
        }
        try {
            mJoyStickMappingConfig = JsonUtil.parseObject(configInfo, JoyStickMappingConfig.class);
            // The sort runs only on a non-null result. An exception inside it is caught by the
            // same handler, after the field has already been replaced.
            if (mJoyStickMappingConfig != null) {
                mJoyStickMappingConfig.sortMouseRefreshRatesByIntervalAsc();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getGamepadMappingConfig config parse exception : " + e);
        }
    }

    /**
     * 解析触屏映射配置
     *
     * @param configs 透传参数
     */
    public void parseTouchesMappingConfig(HashMap<String, String> configs) {
        if (configs == null || configs.isEmpty()) {
            LogUtils.e(TAG, "parseTouchesMappingConfig tips is empty ");
            return;
        }
        final String configInfo = configs.get("x86_touches_mapper_input_device");
        LogUtils.d(TAG, "x86_touches_mapper_input_device parseTouchesMappingConfig config is: " + configInfo);
        if (TextUtils.isEmpty(configInfo)) {
            LogUtils.e(TAG, "parseTouchesMappingConfig value is empty ");
            return;
        }
        try {
            // On any exception the assignment never completes, so the previous
            // mTouchesMappingConfig stays in place.
            mTouchesMappingConfig = JsonUtil.parseObject(configInfo, TouchesMappingConfig.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "parseTouchesMappingConfig config parse exception : " + e);
        }
    }

    /**
     * 获取x86鼠标滑动模式点击配置 mouse_slide_mode_extra
     *
     * @param configs 透传参数
     */
    public void getMouseSlideConfig(HashMap<String, String> configs, X86TouchConfig x86TouchConfig) {
        // Writes into the caller's X86TouchConfig instead of returning a value; nothing is touched
        // when the map, the key or the parsed JSON is empty or null.
        if (configs == null || configs.isEmpty()) {
            return;
        }
        String mouseSlideModeExtra = configs.get("mouse_slide_mode_extra");
        if (TextUtils.isEmpty(mouseSlideModeExtra)) {
            LogUtils.i(TAG, "=mouseSlideRMode==mouseSlideModeExtra is empty");
            return;
        }
        try {
            JSONObject mouseSlideModeExtraJson = JSON.parseObject(mouseSlideModeExtra);
            if (mouseSlideModeExtraJson == null) {
                LogUtils.i(TAG, "=mouseSlideRMode==mouseSlideModeExtraJson is null");
                return;
            }
            // Any non-null JSON object switches the right-click mode on, even "{}" with none of
            // the three keys, in which case the existing durations and distance keep their values.
            x86TouchConfig.isMouseSlideModeRClickModeOn = true;
            if (mouseSlideModeExtraJson.containsKey("right_down_duration")) {
                // Each field is written only when its key is present. A present key with
                // non-numeric or "null" text falls back to the literal default (500, 2000 and 30
                // respectively), so {"right_down_duration":"abc"} sets rightDownDuration to 500.
                x86TouchConfig.rightDownDuration = parseIntValue(mouseSlideModeExtraJson.getString("right_down_duration"), 500);
            }
            if (mouseSlideModeExtraJson.containsKey("left_down_duration")) {
                x86TouchConfig.leftDownDuration = parseIntValue(mouseSlideModeExtraJson.getString("left_down_duration"), 2000);
            }
            if (mouseSlideModeExtraJson.containsKey("down_max_distance")) {
                x86TouchConfig.downMaxDistance = parseIntValue(mouseSlideModeExtraJson.getString("down_max_distance"), 30);
            }
            LogUtils.i(TAG, "=mouseSlideRMode==x86TouchConfig.downMaxDistance=" + x86TouchConfig.downMaxDistance
                    + " x86TouchConfig.rightDownDuration=" + x86TouchConfig.rightDownDuration
                    + " x86TouchConfig.leftDownDuration=" + x86TouchConfig.leftDownDuration);
        } catch (JSONException e) {
            LogUtils.i(TAG, "x86KeyboardMapConfigs config is invalid");
            CountlyUtil.recordErrorEvent("x86KeyboardMapConfigs config is invalid");
        }
    }

    /**
     * 键盘是否可见，默认为false隐藏状态
     *
     * @return 是否展示虚拟键盘按钮
     */
    public boolean getVirtualKeyViewEnable() {
        // Reads the configs field, not a map argument: "1" or any other positive integer shows the
        // buttons, while "0", negatives, missing or non-numeric values keep them hidden.
        return parseEnable("is_virtual_keyboard_visible", false);
    }

    /**
     * Treats any integer above zero as enabled, so "2" is true and "-1" false; catching Throwable
     * means every parse failure yields defaultEnable.
     */
    private boolean parseEnable(String key, boolean defaultEnable) {
        if (configs == null || configs.isEmpty() || key == null || key.isEmpty()) {
            return defaultEnable;
        }
        String useStatus = configs.get(key);
        if (TextUtils.isEmpty(useStatus)) {
            return defaultEnable;
        }
        try {
            int use_touch_mode = Integer.parseInt(useStatus);
            return use_touch_mode > 0;
        } catch (Throwable throwable) {
            return defaultEnable;
        }
    }

    /**
     * 解析整数值
     *
     * @param tipString 值
     * @param defaultValue 默认值
     * @return 转换结果
     */
    private int parseIntValue(String tipString, int defaultValue) {
        // The literal text "null" is treated like an absent value and yields defaultValue without
        // a warning; only other unparsable text is logged.
        if (!TextUtils.isEmpty(tipString) && !"null" .equals(tipString)) {
            try {
                return Integer.parseInt(tipString);
            } catch (NumberFormatException exception) {
                LogUtils.w(TAG, "Failed to parse integer value from: " + tipString);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Parses the handle_long_touch_btn_list value from the configs field into a map keyed by the
     * JSON object's property names. The anonymous TypeReference keeps the generic value type for
     * fastjson, and null means missing, empty or unparsable.
     */
    public Map<String, LongTouchBtnConfig> parseLongTouchBtnList() {
        if (configs == null || configs.isEmpty()) {
            return null;
        }
        String json = configs.get("handle_long_touch_btn_list");
        LogUtils.i(TAG, json);
        if (TextUtils.isEmpty(json)) return null;
        try {
            Map<String, LongTouchBtnConfig> map = JSON.parseObject(json, new TypeReference<Map<String, LongTouchBtnConfig>>() {
            });
            return map;
        } catch (Exception e) {
            LogUtils.e(TAG, "parse handle_long_touch_btn_list config failure");
            CountlyUtil.recordErrorEvent("parse handle_long_touch_btn_list config failure");
        }
        return null;
    }

    /**
     * 获取键鼠配置
     *
     * @param configs 配置map
     */
    public void getX86KeyMapContentConfig(HashMap<String, String> configs, Context context) {
        if (configs == null || configs.isEmpty()) {
            return;
        }
        String x86KeyMapContentConfig = configs.get("x86_key_map_content_config");
        String x86KeyMapContentMouse = configs.get("x86_key_map_content_mouse");
        String x86KeyMapContentXbox = configs.get("x86_key_map_content_xbox");
        String x86KeyMapContentKeyboard = configs.get("x86_key_map_content_keyboard");
        String x86KeyMapContentFnBtns = configs.get("x86_key_map_content_fnBtns");
        // mKeyMapConfig is created once and reused. Each call overwrites all ten strings, so a key
        // missing from a later map clears the earlier value to null.
        if (null == mKeyMapConfig) {
            mKeyMapConfig = new X86KeyMapContentConfig();
        }
        mKeyMapConfig.x86KeyMapContentConfig = x86KeyMapContentConfig;
        mKeyMapConfig.x86KeyMapContentMouse = x86KeyMapContentMouse;
        mKeyMapConfig.x86KeyMapContentXbox = x86KeyMapContentXbox;
        mKeyMapConfig.x86KeyMapContentKeyboard = x86KeyMapContentKeyboard;
        mKeyMapConfig.x86KeyMapContentFnBtns = x86KeyMapContentFnBtns;

        String x86KeyMapContentConfigLargeScreen = configs.get("x86_key_map_content_large_screen_config");
        String x86KeyMapContentMouseLargeScreen = configs.get("x86_key_map_content_large_screen_mouse");
        String x86KeyMapContentXboxLargeScreen = configs.get("x86_key_map_content_large_screen_xbox");
        String x86KeyMapContentKeyboardLargeScreen = configs.get("x86_key_map_content_large_screen_keyboard");
        String x86KeyMapContentFnBtnsLargeScreen = configs.get("x86_key_map_content_large_screen_fnBtns");

        mKeyMapConfig.x86KeyMapContentLargeScreenConfig = x86KeyMapContentConfigLargeScreen;
        mKeyMapConfig.x86KeyMapContentLargeScreenMouse = x86KeyMapContentMouseLargeScreen;
        mKeyMapConfig.x86KeyMapContentLargeScreenXbox = x86KeyMapContentXboxLargeScreen;
        mKeyMapConfig.x86KeyMapContentLargeScreenKeyboard = x86KeyMapContentKeyboardLargeScreen;
        mKeyMapConfig.x86KeyMapContentLargeScreenFnBtns = x86KeyMapContentFnBtnsLargeScreen;
    }

    public void parseIsUseLargeConfig(HashMap<String, String> configs, Context context) {
        if (null == mKeyMapConfig) {
            mKeyMapConfig = new X86KeyMapContentConfig();
        }
        boolean isUseLargeConfig;
        // isContainsRatioConfig is only ever set to true here, and nothing in this class resets
        // it, so once a map carrying x86_key_map_reference_aspect_ratio is seen, the process
        // helpers keep taking their getter branch.
        if (configs != null && configs.containsKey("x86_key_map_reference_aspect_ratio")) {
            mKeyMapConfig.isContainsRatioConfig = true;
        }
        isUseLargeConfig = HmVirtualDeviceUtils.usingLargeScreenConfig(configs, context);
        // The flag is stored on mKeyMapConfig and passed to dealUsingLargeLayoutConfig; unlike
        // parseKeyboardMapConfigs, it does not depend on a large-screen string being present.
        mKeyMapConfig.isUseLargeConfig = isUseLargeConfig;
        LogUtils.i(TAG, "parseKeyboardMapConfigs usingLargeScreen " + isUseLargeConfig);
        if (isUseLargeConfig) {
            HmVirtualDeviceUtils.dealUsingLargeLayoutConfig(true);
        } else {
            HmVirtualDeviceUtils.dealUsingLargeLayoutConfig(false);
        }
    }

    /**
     * Fills mKeyMapConfig with fixed keyboard, xbox and base config JSON strings, overwriting
     * whatever getX86KeyMapContentConfig stored; it requires mKeyMapConfig to exist already.
     */
    private void test() {
        String keyBoard = "[{\"kT\":6,\"ks\":[{\"c\":7,\"k\":\"WASD\"}],\"n\":\"\",\"p\":{\"h\":320,\"w\":320,\"x\":0.094,\"y\":0.559},\"s\":1.07,\"sT\":0},{\"kT\":1,\"ks\":[{\"c\":27,\"k\":\"ESC\"}],\"n\":\"\",\"p\":{\"h\":108,\"w\":108,\"x\":0.032,\"y\":0.065},\"s\":0.8,\"sT\":0},{\"kT\":9,\"ks\":[{\"c\":514,\"k\":\"MR\"}],\"n\":\"\",\"p\":{\"h\":108,\"w\":108,\"x\":0.91,\"y\":0.704},\"s\":0.98,\"sT\":0},{\"kT\":1,\"ks\":[{\"c\":32,\"k\":\"Space\"}],\"n\":\"跳跃\",\"p\":{\"h\":108,\"w\":108,\"x\":0.793,\"y\":0.855},\"s\":0.8,\"sT\":0},{\"kT\":1,\"ks\":[{\"c\":70,\"k\":\"F\"}],\"n\":\"伙伴技能\",\"p\":{\"h\":108,\"w\":108,\"x\":0.712,\"y\":0.425},\"s\":0.8,\"sT\":0},{\"kT\":1,\"ks\":[{\"c\":160,\"k\":\"Shift\"}],\"n\":\"奔跑\",\"p\":{\"h\":108,\"w\":108,\"x\":0.917,\"y\":0.553},\"s\":0.8,\"sT\":0},{\"kT\":1,\"ks\":[{\"c\":17,\"k\":\"Ctrl\"}],\"n\":\"翻滚\",\"p\":{\"h\":108,\"w\":108,\"x\":0.845,\"y\":0.553},\"s\":0.8,\"sT\":0},{\"kT\":1,\"ks\":[{\"c\":81,\"k\":\"Q\"}],\"n\":\"丢球\",\"p\":{\"h\":108,\"w\":108,\"x\":0.679,\"y\":0.554},\"s\":0.8,\"sT\":0},{\"kT\":1,\"ks\":[{\"c\":69,\"k\":\"E\"}],\"n\":\"丢帕鲁\",\"p\":{\"h\":108,\"w\":108,\"x\":0.746,\"y\":0.553},\"s\":0.8,\"sT\":0},{\"kT\":1,\"ks\":[{\"c\":50,\"k\":\"2\"}],\"n\":\"换帕鲁球\",\"p\":{\"h\":108,\"w\":108,\"x\":0.916,\"y\":0.219},\"s\":0.8,\"sT\":0},{\"kT\":1,\"ks\":[{\"c\":82,\"k\":\"R\"}],\"n\":\"重新装填\",\"p\":{\"h\":108,\"w\":108,\"x\":0.845,\"y\":0.219},\"s\":0.81,\"sT\":0},{\"kT\":1,\"ks\":[{\"c\":86,\"k\":\"V\"}],\"n\":\"升级\",\"p\":{\"h\":108,\"w\":108,\"x\":0.917,\"y\":0.423},\"s\":0.8,\"sT\":0},{\"kT\":1,\"ks\":[{\"c\":52,\"k\":\"4\"}],\"n\":\"帕鲁指示\",\"p\":{\"h\":108,\"w\":108,\"x\":0.916,\"y\":0.319},\"s\":0.8,\"sT\":0},{\"kT\":1,\"ks\":[{\"c\":67,\"k\":\"C\"}],\"n\":\"下蹲\",\"p\":{\"h\":108,\"w\":108,\"x\":0.716,\"y\":0.854},\"s\":0.8,\"sT\":0},{\"kT\":11,\"ks\":[{\"c\":515,\"k\":\"WU\"}],\"n\":\"\",\"p\":{\"h\":108,\"w\":108,\"x\":0.675,\"y\":0.709},\"s\":0.9,\"sT\":0},{\"kT\":12,\"ks\":[{\"c\":515,\"k\":\"WD\"}],\"n\":\"\",\"p\":{\"h\":108,\"w\":108,\"x\":0.743,\"y\":0.709},\"s\":0.9,\"sT\":0},{\"kT\":1,\"ks\":[{\"c\":77,\"k\":\"M\"}],\"n\":\"地图\",\"p\":{\"h\":108,\"w\":108,\"x\":0.032,\"y\":0.319},\"s\":0.8,\"sT\":0},{\"kT\":1,\"ks\":[{\"c\":66,\"k\":\"B\"}],\"n\":\"建造\",\"p\":{\"h\":108,\"w\":108,\"x\":0.102,\"y\":0.318},\"s\":0.8,\"sT\":0},{\"kT\":8,\"ks\":[{\"c\":512,\"k\":\"ML\"}],\"n\":\"\",\"p\":{\"h\":108,\"w\":108,\"x\":0.838,\"y\":0.703},\"s\":1,\"sT\":0},{\"kT\":2,\"ks\":[{\"c\":66,\"k\":\"B\"},{\"c\":67,\"k\":\"C\"}],\"n\":\"拆除\",\"p\":{\"h\":108,\"w\":108,\"x\":0.032,\"y\":0.425},\"s\":0.8,\"sT\":0},{\"kT\":1,\"ks\":[{\"c\":9,\"k\":\"Tab\"}],\"n\":\"背包11\",\"p\":{\"h\":108,\"w\":108,\"x\":0.032,\"y\":0.218},\"s\":0.8,\"sT\":0}]";
        String xbox = "[{\"kT\":1,\"ks\":[{\"c\":0,\"k\":\"LT\"}],\"n\":\"LT\",\"p\":{\"h\":144,\"w\":144,\"x\":0.062,\"y\":0.222},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":256,\"k\":\"LB\"}],\"n\":\"LB1\",\"p\":{\"h\":144,\"w\":144,\"x\":0.062,\"y\":0.378},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":0,\"k\":\"RT\"}],\"n\":\"RT\",\"p\":{\"h\":144,\"w\":144,\"x\":0.863,\"y\":0.222},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":512,\"k\":\"RB\"}],\"n\":\"RB\",\"p\":{\"h\":144,\"w\":144,\"x\":0.863,\"y\":0.378},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":16,\"k\":\"START\"}],\"n\":\"START\",\"p\":{\"h\":96,\"w\":96,\"x\":0.509,\"y\":0.033},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":32,\"k\":\"SELECT\"}],\"n\":\"SELECT\",\"p\":{\"h\":96,\"w\":96,\"x\":0.441,\"y\":0.033},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":64,\"k\":\"LS\"}],\"n\":\"LS\",\"p\":{\"h\":120,\"w\":120,\"x\":0.01,\"y\":0.519},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":128,\"k\":\"RS\"}],\"n\":\"RS\",\"p\":{\"h\":120,\"w\":120,\"x\":0.927,\"y\":0.519},\"s\":1,\"sT\":2},{\"kT\":4,\"ks\":[{\"c\":0,\"k\":\"LR\"}],\"n\":\"LR\",\"p\":{\"h\":320,\"w\":320,\"x\":0.083,\"y\":0.611},\"s\":1,\"sT\":2},{\"kT\":3,\"ks\":[{\"c\":1,\"k\":\"UP\"},{\"c\":2,\"k\":\"DOWN\"},{\"c\":4,\"k\":\"LEFT\"},{\"c\":8,\"k\":\"RIGHT\"}],\"n\":\"DIRECTION\",\"p\":{\"h\":240,\"w\":240,\"x\":0.312,\"y\":0.722},\"s\":1,\"sT\":2},{\"kT\":5,\"ks\":[{\"c\":0,\"k\":\"RR\"}],\"n\":\"RR\",\"p\":{\"h\":240,\"w\":240,\"x\":0.562,\"y\":0.722},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":4096,\"k\":\"A\"}],\"n\":\"A\",\"p\":{\"h\":120,\"w\":120,\"x\":0.839,\"y\":0.833},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":8192,\"k\":\"B\"}],\"n\":\"B\",\"p\":{\"h\":120,\"w\":120,\"x\":0.896,\"y\":0.731},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":16384,\"k\":\"X\"}],\"n\":\"X\",\"p\":{\"h\":120,\"w\":120,\"x\":0.781,\"y\":0.731},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":32768,\"k\":\"Y\"}],\"n\":\"Y\",\"p\":{\"h\":120,\"w\":120,\"x\":0.839,\"y\":0.63},\"s\":1,\"sT\":2}]";
        String sys = "{\"default_layout\":\"xbox\",\"xbox_alpha\":1}";
        mKeyMapConfig.x86KeyMapContentKeyboard = keyBoard;
        mKeyMapConfig.x86KeyMapContentXbox = xbox;
        mKeyMapConfig.x86KeyMapContentConfig = sys;
    }

    public String mergeConfig(String configStr) {
        LogUtils.i(TAG, "mergeConfig begin configJsonStr=" + configStr + "\n" + mKeyMapConfig);
        // Merging happens only when Constants.CONFIG_IS_CLOUD_COMPUTER_KEYBOARD_EDIT_MODE is set
        // and mKeyMapConfig exists; otherwise the input string is returned unchanged.
        if (!Constants.CONFIG_IS_CLOUD_COMPUTER_KEYBOARD_EDIT_MODE) {
            return configStr;
        }
        if (null == mKeyMapConfig) {
            return configStr;
        }

        JSONObject configJson;
        // An empty, null-parsing or malformed input starts from an empty object, so the key-map
        // sections alone can form the result.
        if (TextUtils.isEmpty(configStr)) {
            configJson = new JSONObject();
        } else {
            try {
                configJson = JSON.parseObject(configStr);
                if (configJson == null) {
                    configJson = new JSONObject();
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "mergeConfig parse error: " + e.getMessage());
                configJson = new JSONObject();
            }
        }

        // Each helper replaces one top-level key (config, mouse, xbox, keyboard, fnBtns) when its
        // source string is present and leaves the input's other keys untouched. For example, input
        // {"a":1} with only keyboard content "[]" yields an object holding both a and keyboard:[].
        processConfig(configJson);
        processMouse(configJson);
        processXbox(configJson);
        processKeyboard(configJson);
        processFnBtns(configJson);

        // An object that is still empty after merging returns the original string, so malformed
        // input with no overlay passes through as-is rather than as "{}".
        if (configJson.isEmpty()) {
            return configStr;
        }
        String mergedConfig = configJson.toJSONString();

        LogUtils.i(TAG, "mergeConfig end configJsonStr=" + mergedConfig);
        return mergedConfig;
    }

    /**
     * The source depends on isContainsRatioConfig: when it is set, the string comes from
     * mKeyMapConfig.getConfig(); otherwise it comes from the raw x86KeyMapContentConfig field. A
     * parse failure is only logged and leaves any existing config key of the input in place.
     */
    private void processConfig(JSONObject configJson) {
        if (mKeyMapConfig.isContainsRatioConfig && !TextUtils.isEmpty(mKeyMapConfig.getConfig())) {
            JSONObject configObj;
            try {
                configObj = JSON.parseObject(mKeyMapConfig.getConfig());
                configJson.put("config", configObj);
            } catch (Exception e) {
                LogUtils.e(TAG, "parse config error: " + e.getMessage());
            }
        } else if (!mKeyMapConfig.isContainsRatioConfig && !TextUtils.isEmpty(mKeyMapConfig.x86KeyMapContentConfig)) {
            JSONObject configObj;
            try {
                configObj = JSON.parseObject(mKeyMapConfig.x86KeyMapContentConfig);
                configJson.put("config", configObj);
            } catch (Exception e) {
                LogUtils.e(TAG, "parse config error: " + e.getMessage());
            }
        }
    }

    /**
     * Uses the same two-source rule for the mouse section. Like config, it must parse as a JSON
     * object, while the xbox, keyboard and fnBtns helpers use JSON.parse and also accept arrays.
     */
    private void processMouse(JSONObject configJson) {
        if (mKeyMapConfig.isContainsRatioConfig && !TextUtils.isEmpty(mKeyMapConfig.getMouseConfig())) {
            JSONObject mouseObj;
            try {
                mouseObj = JSON.parseObject(mKeyMapConfig.getMouseConfig());
                configJson.put("mouse", mouseObj);
            } catch (Exception e) {
                LogUtils.e(TAG, "parse mouse config error: " + e.getMessage());
            }
        } else if (!mKeyMapConfig.isContainsRatioConfig && !TextUtils.isEmpty(mKeyMapConfig.x86KeyMapContentMouse)) {
            JSONObject mouseObj;
            try {
                mouseObj = JSON.parseObject(mKeyMapConfig.x86KeyMapContentMouse);
                configJson.put("mouse", mouseObj);
            } catch (Exception e) {
                LogUtils.e(TAG, "parse mouse config error: " + e.getMessage());
            }
        }
    }

    /**
     * Uses JSON.parse, so the xbox content may be an array or an object; the getter is read when
     * the aspect-ratio flag is set, and the raw field otherwise.
     */
    private void processXbox(JSONObject configJson) {
        if (mKeyMapConfig.isContainsRatioConfig && !TextUtils.isEmpty(mKeyMapConfig.getXboxConfig())) {
            Object xboxObj;
            try {
                xboxObj = JSON.parse(mKeyMapConfig.getXboxConfig());
                configJson.put("xbox", xboxObj);
            } catch (Exception e) {
                LogUtils.e(TAG, "parse xbox config error: " + e.getMessage());
            }
        } else if (!mKeyMapConfig.isContainsRatioConfig && !TextUtils.isEmpty(mKeyMapConfig.x86KeyMapContentXbox)) {
            Object xboxObj;
            try {
                xboxObj = JSON.parse(mKeyMapConfig.x86KeyMapContentXbox);
                configJson.put("xbox", xboxObj);
            } catch (Exception e) {
                LogUtils.e(TAG, "parse xbox config error: " + e.getMessage());
            }
        }
    }

    /**
     * Same selection rule for the keyboard section. When the flag is set but getKeyboardConfig()
     * is empty, nothing is merged even if the raw field has content, because the else branch
     * requires the flag to be false.
     */
    private void processKeyboard(JSONObject configJson) {
        if (mKeyMapConfig.isContainsRatioConfig && !TextUtils.isEmpty(mKeyMapConfig.getKeyboardConfig())) {
            Object keyboardObj;
            try {
                keyboardObj = JSON.parse(mKeyMapConfig.getKeyboardConfig());
                configJson.put("keyboard", keyboardObj);
            } catch (Exception e) {
                LogUtils.e(TAG, "parse keyboard config error: " + e.getMessage());
            }
        } else if (!mKeyMapConfig.isContainsRatioConfig && !TextUtils.isEmpty(mKeyMapConfig.x86KeyMapContentKeyboard)) {
            Object keyboardObj;
            try {
                keyboardObj = JSON.parse(mKeyMapConfig.x86KeyMapContentKeyboard);
                configJson.put("keyboard", keyboardObj);
            } catch (Exception e) {
                LogUtils.e(TAG, "parse keyboard config error: " + e.getMessage());
            }
        }
    }

    /**
     * The last section merged, under the fnBtns key; a failure here is logged and leaves the
     * sections already placed by the earlier helpers intact.
     */
    private void processFnBtns(JSONObject configJson) {
        if (mKeyMapConfig.isContainsRatioConfig && !TextUtils.isEmpty(mKeyMapConfig.getFnBtnsConfig())) {
            Object fnBtnsObj;
            try {
                fnBtnsObj = JSON.parse(mKeyMapConfig.getFnBtnsConfig());
                configJson.put("fnBtns", fnBtnsObj);
            } catch (Exception e) {
                LogUtils.e(TAG, "parse fnBtns config error: " + e.getMessage());
            }
        } else if (!mKeyMapConfig.isContainsRatioConfig && !TextUtils.isEmpty(mKeyMapConfig.x86KeyMapContentFnBtns)) {
            Object fnBtnsObj;
            try {
                fnBtnsObj = JSON.parse(mKeyMapConfig.x86KeyMapContentFnBtns);
                configJson.put("fnBtns", fnBtnsObj);
            } catch (Exception e) {
                LogUtils.e(TAG, "parse fnBtns config error: " + e.getMessage());
            }
        }
    }
}
