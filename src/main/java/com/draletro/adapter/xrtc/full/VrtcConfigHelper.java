/*
 * Answers playback and transport feature switches as static yes/no or numeric values, each read
 * fresh from the cloud configuration body, with some first consulting debug settings or the live
 * session. Device-specific rules match the fingerprint built by getDeviceFinger against blacklists
 * or whitelists from that body. Defaults differ by method when the body or a field is absent: most
 * fall back to false, but the ack-delay switch and the low-latency check with a null body fall
 * back to true, and the receive buffer falls back to a fixed size. isAvUpboundEnabled also caches
 * its decision in the session so later calls skip the config.
 */
package com.draletro.adapter.xrtc.full;

import android.text.TextUtils;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.play.deviceInfo.DeviceInfoCollector;
import com.draletro.play.deviceInfo.DeviceInfoEntity;

import java.util.List;

public class VrtcConfigHelper {
    /**
     * Enabled only when the WebRTC profile exists and its flag equals exactly 1; a missing body or
     * profile, or any other value, gives false.
     */
    public static boolean isStreamBufferControllerEnabled() {
        CloudJsonEntity.BodyBean bodyBean = getCloudBody();
        if (bodyBean != null) {
            if (bodyBean.getWebRTCProfile() != null) {
                if (bodyBean.getWebRTCProfile().getUsingStreameBufferContrroler() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opposite default to the other switches: only an explicit 0 in the profile turns this off, so
     * a missing body or profile, or values such as 1 or 2, all return true.
     */
    public static boolean isWebRtcFeedbackAckDelayAdvertised() {
        CloudJsonEntity.BodyBean bodyBean = getCloudBody();
        if (bodyBean != null) {
            if (bodyBean.getWebRTCProfile() != null) {
                VIULogger.water(VIULogger.WATER, "VRTCConfigHelper", "getWebRTCProfile: " + bodyBean.getWebRTCProfile());
                if (bodyBean.getWebRTCProfile().getWebRTCFeedbackAckDelayAdvertisedSwitch() == 0){
                    return false ;
                }
            }
        }
        return true ;
    }

    /**
     * Takes the body from the caller rather than fetching it. A switch value other than 1 disables
     * FEC for every device; with the switch on, only a case-insensitive fingerprint match in the
     * blacklist disables it. A null body returns false.
     */
    public static boolean isRsFecDisabledForDevice(CloudJsonEntity.BodyBean bodyBean) {
        if (bodyBean != null) {
            if (bodyBean.getRsFecSwitch() != 1) { // 1 开， 0 关
                return true;
            }
            // 设备黑名单
            List<String> disabledFecDevices = bodyBean.getRsFecDeviceBlackList();
            // An empty or absent blacklist means no device is excluded.
            if (disabledFecDevices == null || disabledFecDevices.size() == 0) {
                return false;
            }
            String deviceInfo = getDeviceFinger();
            for (int i = 0; i < disabledFecDevices.size(); i++) {
                if (deviceInfo.equalsIgnoreCase(disabledFecDevices.get(i))) {// 设备匹配
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns false on every call; no config is read.
     */
    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Returns null when either the config or its body is missing, so callers null-check the result
     * before reading fields.
     */
    public static CloudJsonEntity.BodyBean getCloudBody() {
        CloudJsonEntity cloudJsonEntity = CloudConfigCenter.getInstance().getCloudConfig();
        if (cloudJsonEntity != null && cloudJsonEntity.getBody() != null) {
            return cloudJsonEntity.getBody();
        }
        return null;
    }

    /**
     * A null body allows low latency for all devices, but once a body exists the device must
     * appear in the whitelist (case-insensitive); an empty or missing whitelist then allows none.
     */
    public static boolean isRtcLowLatencyAllowed(CloudJsonEntity.BodyBean body) {
        if (body != null) {
            List<String> rtcLowLatencyWhiteList = body.getRtcLowLatencyWhiteList();
            if (rtcLowLatencyWhiteList != null && rtcLowLatencyWhiteList.size() != 0) {
                String deviceFinger = getDeviceFinger();
                for (int i = 0; i < rtcLowLatencyWhiteList.size(); i++) {
                    if (deviceFinger.equalsIgnoreCase(rtcLowLatencyWhiteList.get(i))) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The debug setting equal to 1 wins before any cloud lookup; otherwise the fingerprint must
     * match a blacklist entry exactly, with case counted, since TextUtils.equals is used here
     * unlike the equalsIgnoreCase checks above.
     */
    public static boolean isDecodeHwChangeNoReinit() {
        if (DataCenter.getInstance().getDebugSettings().getDecodeHwChangeDoNotReInit() == 1) {
            VIULogger.water(VIULogger.DEBUG, "VRTCConfigHelper", "getDecodeHwChangeDoNotReInit debug 1");
            return true;
        }
        CloudJsonEntity.BodyBean bodyBean = getCloudBody();
        if (bodyBean != null) {
            List<String> decodeHwChangeDoNotReInitBlackList = bodyBean.getDecodeHwChangeDoNotReInitBlackList();
            if (decodeHwChangeDoNotReInitBlackList != null)
                if (decodeHwChangeDoNotReInitBlackList.size() > 0) {
                    String deviceFinger = getDeviceFinger();
                    VIULogger.water(VIULogger.DEBUG, "VRTCConfigHelper", "getDecodeHwChangeDoNotReInit: " + decodeHwChangeDoNotReInitBlackList + ", deviceFinger: " + deviceFinger);
                    for (int i = 0; i < decodeHwChangeDoNotReInitBlackList.size(); i++) {
                        if (TextUtils.equals(decodeHwChangeDoNotReInitBlackList.get(i), deviceFinger)) {
                            return true;
                        }
                    }
                }
        }
        return false;
    }

    /**
     * Joins brand, model, board and hardware with hyphens, e.g. brand A, model B, board C,
     * hardware D give "A-B-C-D"; list entries in the cloud config must use this same form to
     * match.
     */
    public static final String getDeviceFinger() {
        DeviceInfoEntity deviceInfo = DeviceInfoCollector.getInstance().createDeviceInfo();

        return deviceInfo.brand + "-" + deviceInfo.model + "-" + deviceInfo.board + "-" +
                deviceInfo.hardware;
    }

    /**
     * 判断降级策略的设备的黑名单
     *
     * @return true(证明这台设备为不降级的黑名单，不能走降级策略)
     */
    public static boolean isDecoderDowngradeBlocked() {
        // Returns true only on an exact, case-sensitive fingerprint match; no body or an empty
        // list leaves the downgrade strategy allowed.
        CloudJsonEntity.BodyBean bodyBean = getCloudBody();
        if (bodyBean != null) {
            List<String> decoderDowngradeStrategyBlackList = bodyBean.getDecoderDowngradeStrategyBlackList();
            if (decoderDowngradeStrategyBlackList != null) {
                if (decoderDowngradeStrategyBlackList.size() > 0) {
                    String deviceFinger = getDeviceFinger();
                    for (int i = 0; i < decoderDowngradeStrategyBlackList.size(); i++) {
                        if (TextUtils.equals(decoderDowngradeStrategyBlackList.get(i), deviceFinger)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean isEglNativeSmoothRendering() {
        CloudJsonEntity.BodyBean bodyBean = getCloudBody();
        if (bodyBean != null) {
            List<Integer> rtcEglNativeSmoothRenderingBizList = bodyBean.getRtcEglNativeSmoothRenderingBizList();
            if (rtcEglNativeSmoothRenderingBizList != null)
                if (rtcEglNativeSmoothRenderingBizList.size() > 0) {
                    // Matches on the session's business type rather than the device fingerprint;
                    // each Integer list entry is unboxed for the comparison.
                    int biz = DataCenter.getInstance().getLsSession().bizType;
                    VIULogger.water(VIULogger.WATER, "VRTCConfigHelper", "rtcEglNativeSmoothRenderingBizList: " + rtcEglNativeSmoothRenderingBizList + ", biz: " + biz);
                    for (int i = 0; i < rtcEglNativeSmoothRenderingBizList.size(); i++) {
                        if (biz == rtcEglNativeSmoothRenderingBizList.get(i)) {
                            return true;
                        }
                    }
                }
        }
        return false;
    }

    /**
     * The session value acts as a cache: -1 means undecided, and any other value is answered as
     * value == 1 without touching the cloud config.
     */
    public static boolean isAvUpboundEnabled() {
        int enableAvUpbound = DataCenter.getInstance().getLsSession().getEnableAvUpbound();
        if (enableAvUpbound != -1) {
            return DataCenter.getInstance().getLsSession().getEnableAvUpbound() == 1;
        }

        CloudJsonEntity.BodyBean bodyBean = getCloudBody();
        // A missing body, a missing profile or a flag other than 1 stores 0 in the session, so
        // later calls return false straight from the cache.
        if (bodyBean == null || bodyBean.getWebRTCProfile() == null || bodyBean.getWebRTCProfile().getEnableAvUpbound() != 1) {
            DataCenter.getInstance().getLsSession().setEnableAvUpbound(0);
            VIULogger.water(VIULogger.DEBUG, "VRTCConfigHelper", "getEnableAvUpbound() disable");
            return false;
        }

        List<String> enableAvUpboundBlackList = bodyBean.getWebRTCProfile().getEnableAvUpboundBlackList();
        if (enableAvUpboundBlackList != null) {
            if (enableAvUpboundBlackList.size() > 0) {
                String deviceFinger = getDeviceFinger();
                for (int i = 0; i < enableAvUpboundBlackList.size(); i++) {
                    if (TextUtils.equals(enableAvUpboundBlackList.get(i), deviceFinger)) {
                        // A blacklisted device is also cached as 0, overriding a cloud flag of 1.
                        DataCenter.getInstance().getLsSession().setEnableAvUpbound(0);
                        VIULogger.water(VIULogger.DEBUG, "VRTCConfigHelper", "getEnableAvUpbound() black list");
                        return false;
                    }
                }
            }
        }

        // Reached only when the flag is 1 and the fingerprint is not blacklisted; caching 1 fixes
        // the answer for later calls in this session.
        DataCenter.getInstance().getLsSession().setEnableAvUpbound(1);
        VIULogger.water(VIULogger.DEBUG, "VRTCConfigHelper", "getEnableAvUpbound() enable");
        return true;
    }


    /**
     * Cloud values must exceed 256 KiB (262144) to be used; e.g. 300000 is returned as is, while
     * 200000 or an absent profile gives the 512 KiB (524288) default.
     */
    public static long getIncreasedReceiveBuffers() {
        CloudJsonEntity.BodyBean bodyBean = getCloudBody();
        if (bodyBean != null && bodyBean.getWebRTCProfile() != null) {
            long increasedReceivebuffers = bodyBean.getWebRTCProfile().getIncreasedReceivebuffers();
            if (increasedReceivebuffers > 1024 * 256) {
                return increasedReceivebuffers;
            }
        }
        return 1024 * 512;
    }

    /**
     * 是否强制使用软解码器
     */
    public static boolean isForceSoftDecoder() {
        // Same precedence as isDecodeHwChangeNoReinit: the debug flag forces the soft decoder,
        // otherwise an exact, case-sensitive fingerprint match in the special-models list does.
        if (DataCenter.getInstance().getDebugSettings().getForceSoftDecoder() == 1) {
            VIULogger.water(VIULogger.DEBUG, "VRTCConfigHelper", "ForceSoftDecoderBlackList debug 1");
            return true;
        }

        CloudJsonEntity.BodyBean bodyBean = getCloudBody();
        if (bodyBean != null) {
            List<String> forceSoftDecoderBlackList = bodyBean.getSpecialModelsForceSoftDecoderBlackList();
            if (forceSoftDecoderBlackList != null)
                if (forceSoftDecoderBlackList.size() > 0) {
                    String deviceFinger = getDeviceFinger();
                    VIULogger.water(VIULogger.DEBUG, "VRTCConfigHelper", "ForceSoftDecoderBlackList: " + forceSoftDecoderBlackList + ", deviceFinger: " + deviceFinger);
                    for (int i = 0; i < forceSoftDecoderBlackList.size(); i++) {
                        if (TextUtils.equals(forceSoftDecoderBlackList.get(i), deviceFinger)) {
                            return true;
                        }
                    }
                }
        }
        return false;
    }
}
