/*
 * Holds process-wide RTC switches in static fields and works out the stream protocol, render type,
 * decode mode and stack version from the DataCenter settings on every call. getProtocolType
 * supplies protocol codes 1 to 4. These codes are mapped to connection names and report labels,
 * and codes 1 and 4 count as the video pipeline. rtcAvailable starts false and only loadRtcClass
 * sets it, so isRtcEnabled and getStackVersion report no RTC until that call has found the library
 * class. Nothing is cached, so a settings change takes effect on the next call.
 */
package com.draletro.adapter.contract;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;

import io.welvilio.LowlatencyHelper;
import io.welvilio.WelviLio;

/**
 * RTC配置类
 *
 * <p>管理RTC相关的启用状态及协议、渲染配置。</p>
 *
 */
public class RtcConfig {
    /**
     * 是否全局禁用标志
     */
    private static boolean disabled;

    /**
     * 是否启用WebRTC视频传输
     */
    private static boolean webrtcEnabled = true;

    /**
     * RTC库是否可用（类是否已加载）
     */
    private static boolean rtcAvailable;

    /**
     * 是否启用XRouter视频传输
     */
    private static boolean welvilioEnabled;

    /**
     * 是否启用RTC作为默认视频传输
     */
    private static boolean defaultEnabled = true;

    /**
     * 获取视频传输协议类型名称
     *
     * @return 协议类型名称
     */
    public static String getConnectionTypeName() {
        // Maps the protocol code to a connection name. With the fallback code 1 from
        // getProtocolType this gives "webrtcVideo".
        int gameStreamProtocol = RtcConfig.getProtocolType();
        String result;
        switch (gameStreamProtocol) {
            case 1:
                result = "webrtcVideo";
                break;
            case 3:
                result = "webSockets";
                break;
            case 2:
                result = "udpTcp";
                break;
            case 4:
                result = "vrtcLite";
                break;
            default:
                // Any code outside 1 to 4 throws instead of returning a default, so callers need a
                // valid protocol setting.
                throw new IllegalArgumentException("getConnectionType Stream Protocol is wrong.");
        }
        return result;
    }

    /**
     * 设置是否禁用
     *
     * @param disable true表示禁用，false表示启用
     */
    public static void setDisabled(boolean disable) {
        disabled = disable;
    }

    /**
     * 获取Stream协议类型
     *
     * @return 协议类型（1-4）
     */
    public static int getProtocolType() {
        // The first read may throw while DataCenter or its settings are not ready. On an exception
        // the code checks that both are non-null and reads again, and it returns 1 only when one
        // of them is null.
        try {
            return DataCenter.getInstance().getSettings().getStreamProtocol();
        } catch (Exception e) {
            if (DataCenter.getInstance() != null && DataCenter.getInstance().getSettings() != null) {
                return DataCenter.getInstance().getSettings().getStreamProtocol();
            }
            return 1;   // 保底默认项
        }
    }

    /**
     * 设置是否启用WebRTC视频传输
     *
     * @param enabled true表示启用，false表示禁用
     */
    public static void setWebrtcEnabled(boolean enabled) {
        webrtcEnabled = enabled;
    }

    /**
     * 获取Stream协议标签（用于上报）
     *
     * @return 协议标签字符串
     */
    public static String getProtocolLabel() {
        String result;
        // Same 1 to 4 mapping as getConnectionTypeName, but with the labels used in reports. Other
        // codes throw.
        switch (RtcConfig.getProtocolType()) {
            case 1:
                result = "WelviLio";
                break;
            case 3:
                result = "WebSocket";
                break;
            case 2:
                result = "COMMON_C";
                break;
            case 4:
                result = "XRTC_LITE";
                break;
            default:
                throw new IllegalArgumentException("getProtocolLabel Stream Protocol is wrong.");
        }
        return result;
    }

    /**
     * 设置是否启用低延迟模式
     *
     * @param enabled true表示启用，false表示禁用
     */
    public static void setLowLatencyEnabled(boolean enabled) {
        // Only forwards to LowlatencyHelper. No state is kept in this class.
        LowlatencyHelper.setEnable(enabled);
    }

    /**
     * 获取解码模式
     *
     * @return 解码模式
     */
    public static String getDecodeMode() {
        // Example: protocol 4 with render type 1 gives "Codec", and with render type 0 gives
        // "EGL". Protocols 2 and 3 give an empty string whatever the render type.
        return isVideoPipeline() ? (isEglRender() ? "EGL" : "Codec") : "";
    }

    /**
     * 设置是否启用XRouter视频传输
     *
     * @param enabled true表示启用，false表示禁用
     */
    public static void setWelviLioEnabled(boolean enabled) {
        welvilioEnabled = enabled;
    }

    /**
     * 获取渲染方式
     *
     * @return 渲染方式
     */
    public static int getRenderType() {
        // The debug render type overrides the regular RTC render type unless it is negative.
        // Example: debug -1 and settings 1 returns 1, while debug 0 and settings 1 returns 0.
        int expRenderType = DataCenter.getInstance().getDebugSettings().getExpRenderType();
        int renderType = DataCenter.getInstance().getSettings().getRtcRenderType();

        // 调试配置未设置时，使用常规配置
        if (expRenderType < 0) {
            expRenderType = renderType;
        }
        return expRenderType;
    }

    /**
     * 是否使用EGL渲染
     *
     * @return true表示EGL渲染，false表示非EGL渲染
     */
    public static boolean isEglRender() {
        // Any render type other than 1 counts as EGL, including 0 and values above 1.
        return RtcConfig.getRenderType() != 1;
    }

    /**
     * 当前协议是否为XRouter或XRTC_LITE
     *
     * @return true表示是，false表示其它协议
     */
    public static boolean isVideoPipeline() {
        // Reads the stream protocol setting directly, without the exception fallback of
        // getProtocolType, and is true only for codes 1 and 4.
        return (DataCenter.getInstance().getSettings().getStreamProtocol() == 1 ||
                DataCenter.getInstance().getSettings().getStreamProtocol() == 4);
    }

    /**
     * 是否启用
     *
     * @return true表示启用，false表示禁用
     */
    public static boolean isEnabled() {
        // disabled starts false, so this returns true until setDisabled(true) is called.
        return !disabled;
    }

    /**
     * 是否启用RTC作为默认视频传输
     *
     * @return true表示启用，false表示禁用
     */
    public static boolean isDefaultEnabled() {
        return defaultEnabled;
    }

    /**
     * RTC库是否可用（类是否已加载）
     *
     * @return true表示可用，false表示不可用
     */
    public static boolean isRtcAvailable() {
        return rtcAvailable;
    }

    /**
     * 是否启用XRouter视频传输
     *
     * @return true表示启用，false表示禁用
     */
    public static boolean isWelviLioEnabled() {
        return welvilioEnabled;
    }

    /**
     * RTC是否可用作视频传输：未被调试开关关闭且RTC库已加载
     *
     * @return true表示可用
     */
    public static boolean isRtcEnabled() {
        // webrtcEnabled defaults to true, so by default this follows rtcAvailable, which stays
        // false until loadRtcClass finds the class.
        return webrtcEnabled && rtcAvailable;
    }

    /**
     * 获取协议栈版本（仅VRTC协议有版本号）
     *
     * @return 版本号，其它协议为空串
     */
    public static String getStackVersion() {
        // The rtcAvailable check keeps WelviLio.version() from being called when loadRtcClass did
        // not find the library. Protocols 2 and 3 always get an empty string.
        return isVideoPipeline() && rtcAvailable ? WelviLio.version() : "";
    }

    /**
     * 加载RTC类
     *
     * <p>通过反射加载io.welvilio.Endpoint类，用于检测RTC库是否可用。</p>
     */
    public static void loadRtcClass() {
        Class<?> classObj = null;
        try {
            // Only the presence of the class is tested. A ClassNotFoundException is logged and
            // leaves classObj null.
            classObj = Class.forName("io.welvilio.Endpoint");
        } catch (ClassNotFoundException e) {
            VIULogger.water(VIULogger.WATER, TAG_RTC_CONFIG, "loadRTCClass Exception: " + VIULogger.toPrintText(e));
        }
        // Recomputed on every call, so a later call replaces the earlier result.
        rtcAvailable = (classObj != null);
        // The ternary avoids calling toString on a null class, and the log then shows "null".
        VIULogger.water(VIULogger.INFO, TAG_RTC_CONFIG, "VRtcEngine.forName: " + (rtcAvailable ? classObj.toString() : null));
    }

    private static final String TAG_RTC_CONFIG = "RTCConfig";
}
