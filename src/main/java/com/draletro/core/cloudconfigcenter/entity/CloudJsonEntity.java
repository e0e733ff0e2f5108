/*
 * Holds a JSON configuration document as a tree of plain objects mapped by Gson: an outer object
 * with a body of settings and a ret block with code, info and msg. Under Gson's default naming,
 * each field is filled from the JSON key of the same name, or from the key given in
 * @SerializedName, and the getters and setters play no part in parsing. Each method only reads or
 * writes one field or builds a debug string, so the types share no state beyond the object graph
 * and need no call order. Absent keys leave object and list fields null and numbers at zero,
 * except the few fields given initial values.
 */
package com.draletro.core.cloudconfigcenter.entity;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

/**
 * Outer holder with two references, body and ret. Both stay null until set or filled from the JSON
 * keys body and ret, so a document lacking either key gives null from the matching getter, and
 * callers must test it before reading nested values.
 */
public class CloudJsonEntity {

    private BodyBean body;
    private RetBean ret;

    public BodyBean getBody() {
        return body;
    }

    public RetBean getRet() {
        return ret;
    }

    /**
     * Stores the given reference without copying, so later changes made to that BodyBean are seen
     * through getBody.
     */
    public void setBody(BodyBean body) {
        this.body = body;
    }

    public void setRet(RetBean ret) {
        this.ret = ret;
    }

    /**
     * Flat group of settings read from the body object. Numeric switches are plain ints, so any
     * integer is stored and nothing limits them to 0 and 1. Each list, map and nested object is
     * null when its key is missing, and each setter replaces the stored reference as given, with
     * no copy or check.
     */
    public static class BodyBean {
        /**
         * Pairs a device id string with an int type, read from the keys device_id and type. For
         * example, {"device_id":"x1","type":2} gives deviceId "x1" and type 2, and a missing type
         * leaves 0.
         */
        public static class DecoderVideoCodes {
            @SerializedName("device_id")
            private String deviceId;

            /**
             * Quotes deviceId but not type, so the example above prints as
             * DecoderVideoCodes{deviceId='x1', type=2}, and a null id prints as deviceId='null'.
             */
            @Override
            public String toString() {
                return "DecoderVideoCodes{" +
                        "deviceId='" + deviceId + '\'' +
                        ", type=" + type +
                        '}';
            }

            /**
             * Declared after toString but still an ordinary instance field; where it sits in the
             * class body changes neither how Java stores it nor which key Gson reads.
             */
            @SerializedName("type")
            private int type;

            public String getDeviceId() {
                return deviceId;
            }

            public int getType() {
                return type;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public void setType(int type) {
                this.type = type;
            }
        }

        /**
         * Groups a list of device strings with one int limited value. The body keeps a list of
         * these groups, so different device lists can carry different limited values; nothing here
         * checks that a device appears in only one group.
         */
        public static class DecoderHeightLimitedBlackList {
            @SerializedName("devices")
            private List<String> devices;
            @SerializedName("limited")
            private int limited;

            /**
             * Returns the stored list itself, or null when the devices key was missing, so callers
             * that iterate must test for null first.
             */
            public List<String> getDevices() {
                return devices;
            }

            public int getLimited() {
                return limited;
            }

            public void setDevices(List<String> devices) {
                this.devices = devices;
            }

            public void setLimited(int limited) {
                this.limited = limited;
            }

            /**
             * devices prints through List.toString, so two entries a and b show as devices=[a, b],
             * and a missing list shows as devices=null.
             */
            @Override
            public String toString() {
                return "DecoderHeightLimitedBlackList{" +
                        "devices=" + devices +
                        ", limited=" + limited +
                        '}';
            }
        }

        /**
         * Plain int with no initial value: a missing key leaves 0, which cannot be told apart from
         * an explicit 0 in the JSON.
         */
        private int exchangeResourceTime;
        /**
         * Keeps the underscore in its name, so under default naming the JSON key is key_name as
         * written, and the accessors keep the underscore too.
         */
        private String key_name;
        private int maxDecodeBlockTime;
        private int catonTimeMs;
        private int factor;
        /**
         * List of AddressBean entries in the order the JSON array gives them; it is null, not
         * empty, when the key is absent.
         */
        private List<AddressBean> address;
        private List<CompatibaleKeyboardCmdBean> compatibaleKeyboardCmd;
        private List<String> miguIptvDnsCacheList;
        private List<String> audioVolumeAdjustList;
        /**
         * Declared as a concrete HashMap, so Gson builds a HashMap from a JSON object whose values
         * are string arrays. For example, {"k":["a","b"]} maps key k to a two-item list. If the
         * JSON object repeats a key here, Gson throws during parsing rather than keeping one
         * value.
         */
        private HashMap<String,List<String>> miguIptvDnsCache2;
        /**
         * A single UuidRulesBean object, whereas acesskeyRules below is a list. The JSON must
         * supply an object here and an array there, or Gson fails while parsing.
         */
        private UuidRulesBean uuidRules;
        private List<AcesskeyRulesBean> acesskeyRules;
        private List<String> showLogcatUuids;
        /**
         * List of NetworkQualityBean entries, each with its own accessKey. Nothing here checks
         * that the keys are unique, so two entries may share one.
         */
        private List<NetworkQualityBean> networkQuality;
        /**
         * List of ReconnectConfigBean entries, also carrying an accessKey each, kept in JSON array
         * order.
         */
        private List<ReconnectConfigBean> reconnectConfig;
        private List<String> decoderBlockList;
        private List<String> gamePadEffectDeviceList;
        private List<String> sharpeningDeviceBlackList;
        private List<String> sharpeningGameIdWhiteList;
        /**
         * List of QosReportConfigBean entries; null when the key is absent.
         */
        private List<QosReportConfigBean> qosReportConfig;
        /**
         * The initializer gives 1 when the key is absent, because Gson creates the object through
         * its no-argument constructor and only overwrites the keys it finds. An explicit 0 in the
         * JSON replaces the 1.
         */
        private int rsFecSwitch = 1;
        private List<String> rsFecDeviceBlackList;
        /**
         * Integers from a JSON array. A fractional or out-of-range number such as 1.5 or
         * 3000000000 makes Gson fail while parsing instead of rounding.
         */
        private List<Integer> ptsBizList;
        /**
         * Nested object held by reference and null when its key is absent; this class only stores
         * it and prints it through its own toString.
         */
        private HotPluginEntity enablePluginProcess;
        private LPMessageSDKConfigBean lpMessageSDKConfig;
        private  List<String> av1DecoderWhiteList;
        /**
         * List of DecoderVideoCodes, each read through that class's device_id and type keys.
         */
        private List<DecoderVideoCodes> decoderVideoCodesList;
        private List<String> decodeHwChangeDoNotReInitBlackList;
        /**
         * Like ptsBizList, an Integer list that must come from a JSON array of whole numbers
         * within int range.
         */
        private List<Integer> rtcEglNativeSmoothRenderingBizList;
        /**
         * The annotation fixes the JSON key to this string, so the key stays the same even if the
         * field is renamed or the Gson instance is given another naming policy.
         */
        @SerializedName("webRTCProfile")
        private WebRTCProfile webRTCProfile;
        /**
         * List of DecoderHeightLimitedBlackList groups, each with its own devices list and limited
         * value.
         */
        @SerializedName("lowEndModelDecoderHeightLimitedBlackList")
        private List<DecoderHeightLimitedBlackList> lowEndModelDecoderHeightLimitedBlackList;
        @SerializedName("decoderDowngradeStrategyBlackList")
        private List<String> decoderDowngradeStrategyBlackList;
        private List<String> rtcLowLatencyWhiteList;
        /**
         * Starts at 1 like rsFecSwitch, while rtcDataChannelSendAsyncEnable below starts at 0. A
         * JSON that omits both keys therefore leaves this one at 1 and the other at 0.
         */
        private int rtcDataChannelSctpEnable = 1;
        private int rtcDataChannelSendAsyncEnable;
        private int exchangeStreamExpire;
        @SerializedName("specialModelsForceSoftDecoderBlackList")
        private List<String> specialModelsForceSoftDecoderBlackList;
        private int writeLogToFile;
        /**
         * Nested UploadFileLogger object, null when the JSON has no uploadFileLogger key.
         */
        private UploadFileLogger uploadFileLogger;

        /**
         * Holds an int mainSwitch and a string list blackList, read from keys of the same names.
         * mainSwitch is 0 and blackList is null when absent.
         */
        public static class UploadFileLogger {
            @SerializedName("mainSwitch")
            private int mainSwitch;
            @SerializedName("blackList")
            private List<String> blackList;

            public int getMainSwitch() {
                return mainSwitch;
            }

            public List<String> getBlackList() {
                return blackList;
            }

            public void setMainSwitch(int mainSwitch) {
                this.mainSwitch = mainSwitch;
            }

            public void setBlackList(List<String> blackList) {
                this.blackList = blackList;
            }

            /**
             * Prints blackList before mainSwitch, the reverse of the field order; for example,
             * UploadFileLogger{blackList=[a], mainSwitch=1}.
             */
            @Override
            public String toString() {
                return "UploadFileLogger{" +
                        "blackList=" + blackList +
                        ", mainSwitch=" + mainSwitch +
                        '}';
            }
        }

        public List<String> getSpecialModelsForceSoftDecoderBlackList() {
            return specialModelsForceSoftDecoderBlackList;
        }

        public void setSpecialModelsForceSoftDecoderBlackList(List<String> specialModelsForceSoftDecoderBlackList) {
            this.specialModelsForceSoftDecoderBlackList = specialModelsForceSoftDecoderBlackList;
        }

        public List<DecoderHeightLimitedBlackList> getLowEndModelDecoderHeightLimitedBlackList() {
            return lowEndModelDecoderHeightLimitedBlackList;
        }

        public void setLowEndModelDecoderHeightLimitedBlackList(List<DecoderHeightLimitedBlackList> lowEndModelDecoderHeightLimitedBlackList) {
            this.lowEndModelDecoderHeightLimitedBlackList = lowEndModelDecoderHeightLimitedBlackList;
        }

        public static class WebRTCProfile {
            @SerializedName("usingStreameBufferContrrolerSwitch")
            private int usingStreameBufferContrrolerSwitch;

            @SerializedName("webRTCFeedbackAckDelayAdvertisedSwitch")
            private int webRTCFeedbackAckDelayAdvertisedSwitch = 1;

            /**
             * The JSON key keeps the is prefix, so {"isEnableAvUpbound":1} fills this field, while
             * a key named enableAvUpbound would be ignored.
             */
            @SerializedName("isEnableAvUpbound")
            private int isEnableAvUpbound;

            @SerializedName("enableAvUpboundBlackList")
            private List<String> enableAvUpboundBlackList;

            /**
             * A long, so a JSON value such as 3000000000, above the int limit of 2147483647, is
             * stored without overflow; 0 when absent.
             */
            @SerializedName("increasedReceivebuffers")
            private long increasedReceivebuffers;


            /**
             * The getter name drops the is prefix of the field it returns.
             */
            public int getEnableAvUpbound() {
                return isEnableAvUpbound;
            }

            public List<String> getEnableAvUpboundBlackList() {
                return enableAvUpboundBlackList;
            }

            public long getIncreasedReceivebuffers() {
                return increasedReceivebuffers;
            }



            public void setEnableAvUpbound(int enableAvUpbound) {
                isEnableAvUpbound = enableAvUpbound;
            }

            public void setEnableAvUpboundBlackList(List<String> enableAvUpboundBlackList) {
                this.enableAvUpboundBlackList = enableAvUpboundBlackList;
            }

            public void setIncreasedReceivebuffers(long increasedReceivebuffers) {
                this.increasedReceivebuffers = increasedReceivebuffers;
            }

            /**
             * Reads usingStreameBufferContrrolerSwitch; this getter and its setter leave the word
             * Switch out of their names.
             */
            public int getUsingStreameBufferContrroler() {
                return usingStreameBufferContrrolerSwitch;
            }

            public void setUsingStreameBufferContrroler(int usingStreameBufferContrrolerSwitch) {
                this.usingStreameBufferContrrolerSwitch = usingStreameBufferContrrolerSwitch;
            }

            public int getWebRTCFeedbackAckDelayAdvertisedSwitch() {
                return webRTCFeedbackAckDelayAdvertisedSwitch;
            }

            public void setWebRTCFeedbackAckDelayAdvertisedSwitch(int webRTCFeedbackAckDelayAdvertisedSwitch) {
                this.webRTCFeedbackAckDelayAdvertisedSwitch = webRTCFeedbackAckDelayAdvertisedSwitch;
            }

            /**
             * Prints the five fields in declaration order, with the blacklist printed through
             * List.toString.
             */
            @Override
            public String toString() {
                return "WebRTCProfile{" +
                        "usingStreameBufferContrrolerSwitch=" + usingStreameBufferContrrolerSwitch +
                        ", webRTCFeedbackAckDelayAdvertisedSwitch=" + webRTCFeedbackAckDelayAdvertisedSwitch +
                        ", isEnableAvUpbound=" + isEnableAvUpbound +
                        ", enableAvUpboundBlackList=" + enableAvUpboundBlackList +
                        ", increasedReceivebuffers=" + increasedReceivebuffers +
                        '}';
            }
        }

        public List<String> getDecoderDowngradeStrategyBlackList() {
            return decoderDowngradeStrategyBlackList;
        }

        public void setDecoderDowngradeStrategyBlackList(List<String> decoderDowngradeStrategyBlackList) {
            this.decoderDowngradeStrategyBlackList = decoderDowngradeStrategyBlackList;
        }

        /**
         * Returns the nested profile, or null when the webRTCProfile key is absent.
         */
        public WebRTCProfile getWebRTCProfile() {
            return webRTCProfile;
        }

        public void setWebRTCProfile(WebRTCProfile webRTCProfile) {
            this.webRTCProfile = webRTCProfile;
        }

        public List<String> getRtcLowLatencyWhiteList() {
            return rtcLowLatencyWhiteList;
        }

        public void setRtcLowLatencyWhiteList(List<String> rtcLowLatencyWhiteList) {
            this.rtcLowLatencyWhiteList = rtcLowLatencyWhiteList;
        }

        public List<Integer> getRtcEglNativeSmoothRenderingBizList() {
            return rtcEglNativeSmoothRenderingBizList;
        }

        public void setRtcEglNativeSmoothRenderingBizList(List<Integer> rtcEglNativeSmoothRenderingBizList) {
            this.rtcEglNativeSmoothRenderingBizList = rtcEglNativeSmoothRenderingBizList;
        }

        public List<DecoderVideoCodes> getDecoderVideoCodesList() {
            return decoderVideoCodesList;
        }

        public void setDecoderVideoCodesList(List<DecoderVideoCodes> decoderVideoCodesList) {
            this.decoderVideoCodesList = decoderVideoCodesList;
        }

        /**
         * Writes the given list into decodeHwChangeDoNotReInitBlackList, whatever the parameter is
         * called; decoderDowngradeStrategyBlackList is not touched.
         */
        public void setDecodeHwChangeDoNotReInitBlackList(List<String> decoderDowngradeStrategyBlackList) {
            this.decodeHwChangeDoNotReInitBlackList = decoderDowngradeStrategyBlackList;
        }

        public List<String> getDecodeHwChangeDoNotReInitBlackList() {
            return decodeHwChangeDoNotReInitBlackList;
        }

        public List<String> getAv1DecoderWhiteList() {
            return av1DecoderWhiteList;
        }

        public void setAv1DecoderWhiteList(List<String> av1DecoderWhiteList) {
            this.av1DecoderWhiteList = av1DecoderWhiteList;
        }


        public List<String> getAudioVolumeAdjustList() {
            return audioVolumeAdjustList;
        }

        public void setAudioVolumeAdjustList(List<String> audioVolumeAdjustList) {
            this.audioVolumeAdjustList = audioVolumeAdjustList;
        }

        public List<String> getDecoderBlockList() {
            return decoderBlockList;
        }

        public void setDecoderBlockList(List<String> decoderBlockList) {
            this.decoderBlockList = decoderBlockList;
        }

        public List<QosReportConfigBean> getQosReportConfig() {
            return qosReportConfig;
        }

        public void setQosReportConfig(List<QosReportConfigBean> qosReportConfig) {
            this.qosReportConfig = qosReportConfig;
        }

        public LPMessageSDKConfigBean getLpMessageSDKConfig() {
            return lpMessageSDKConfig;
        }

        public void setLpMessageSDKConfig(LPMessageSDKConfigBean lpMessageSDKConfig) {
            this.lpMessageSDKConfig = lpMessageSDKConfig;
        }

        public HotPluginEntity getEnablePluginProcess() {
            return enablePluginProcess;
        }

        public void setEnablePluginProcess(HotPluginEntity enablePluginProcess) {
            this.enablePluginProcess = enablePluginProcess;
        }

        /**
         * Returns 1 unless the JSON or a setter supplied another value, because of the field
         * initializer.
         */
        public int getRsFecSwitch() {
            return rsFecSwitch;
        }

        public void setRsFecSwitch(int rsFecSwitch) {
            this.rsFecSwitch = rsFecSwitch;
        }

        public List<String> getRsFecDeviceBlackList() {
            return rsFecDeviceBlackList;
        }

        public void setRsFecDeviceBlackList(List<String> rsFecDeviceBlackList) {
            this.rsFecDeviceBlackList = rsFecDeviceBlackList;
        }

        public List<Integer> getPtsBizList() {
            return ptsBizList;
        }

        public void setPtsBizList(List<Integer> ptsBizList) {
            this.ptsBizList = ptsBizList;
        }

        public List<String> getSharpeningDeviceBlackList() {
            return sharpeningDeviceBlackList;
        }

        public void setSharpeningDeviceBlackList(List<String> sharpeningDeviceBlackList) {
            this.sharpeningDeviceBlackList = sharpeningDeviceBlackList;
        }

        public List<String> getSharpeningGameIdWhiteList() {
            return sharpeningGameIdWhiteList;
        }

        public void setSharpeningGameIdWhiteList(List<String> sharpeningGameIdWhiteList) {
            this.sharpeningGameIdWhiteList = sharpeningGameIdWhiteList;
        }

        public List<NetworkQualityBean> getNetworkQuality() {
            return networkQuality;
        }

        public void setNetworkQuality(List<NetworkQualityBean> networkQuality) {
            this.networkQuality = networkQuality;
        }

        public List<ReconnectConfigBean> getReconnectConfig() {
            return reconnectConfig;
        }

        public void setReconnectConfig(List<ReconnectConfigBean> reconnectConfig) {
            this.reconnectConfig = reconnectConfig;
        }

        public int getExchangeResourceTime() {
            return exchangeResourceTime;
        }

        public void setExchangeResourceTime(int exchangeResourceTime) {
            this.exchangeResourceTime = exchangeResourceTime;
        }

        /**
         * The accessor names keep the field's underscore, matching the key_name JSON key.
         */
        public String getKey_name() {
            return key_name;
        }

        public void setKey_name(String key_name) {
            this.key_name = key_name;
        }

        public int getMaxDecodeBlockTime() {
            return maxDecodeBlockTime;
        }

        public void setMaxDecodeBlockTime(int maxDecodeBlockTime) {
            this.maxDecodeBlockTime = maxDecodeBlockTime;
        }

        public int getFactor() {
            return factor;
        }

        public void setFactor(int factor) {
            this.factor = factor;
        }

        public int getCatonTimeMs() {
            return catonTimeMs;
        }

        public void setCatonTimeMs(int catonTimeMs) {
            this.catonTimeMs = catonTimeMs;
        }

        /**
         * Returns the single rule object, or null when the uuidRules key was absent.
         */
        public UuidRulesBean getUuidRules() {
            return uuidRules;
        }

        public void setUuidRules(UuidRulesBean uuidRules) {
            this.uuidRules = uuidRules;
        }

        public List<String> getShowLogcatUuids() {
            return showLogcatUuids;
        }

        public void setShowLogcatUuids(List<String> showLogcatUuids) {
            this.showLogcatUuids = showLogcatUuids;
        }

        /**
         * Returns the stored list itself, not a copy, or null when the key was absent.
         */
        public List<AddressBean> getAddress() {
            return address;
        }

        public void setAddress(List<AddressBean> address) {
            this.address = address;
        }

        public List<CompatibaleKeyboardCmdBean> getCompatibaleKeyboardCmd() {
            return compatibaleKeyboardCmd;
        }

        public void setCompatibaleKeyboardCmd(List<CompatibaleKeyboardCmdBean> compatibaleKeyboardCmd) {
            this.compatibaleKeyboardCmd = compatibaleKeyboardCmd;
        }

        public List<AcesskeyRulesBean> getAcesskeyRules() {
            return acesskeyRules;
        }

        public void setAcesskeyRules(List<AcesskeyRulesBean> acesskeyRules) {
            this.acesskeyRules = acesskeyRules;
        }

        public List<String> getGamePadEffectDeviceList() {
            return gamePadEffectDeviceList;
        }

        public void setGamePadEffectDeviceList(List<String> gamePadEffectDeviceList) {
            this.gamePadEffectDeviceList = gamePadEffectDeviceList;
        }

        public List<String> getMiguIptvDnsCacheList() {
            return miguIptvDnsCacheList;
        }

        /**
         * Returns the stored map itself, not a copy, so a caller that edits it changes what the
         * next call returns.
         */
        public HashMap<String, List<String>> getMiguIptvDnsCache2() {
            return miguIptvDnsCache2;
        }

        /**
         * Stores the given map into the map field, though the parameter name matches the list
         * field; the list field keeps its own value.
         */
        public void setMiguIptvDnsCache2(HashMap<String, List<String>> miguIptvDnsCacheList) {
            this.miguIptvDnsCache2 = miguIptvDnsCacheList;
        }

        public void setMiguIptvDnsCacheList(List<String> miguIptvDnsCacheList) {
            this.miguIptvDnsCacheList = miguIptvDnsCacheList;
        }



        /**
         * Pairs a deviceInfo string with a list of KeyboardCmdsBean entries; both are null when
         * their keys are missing. This class has no toString override, so BodyBean.toString shows
         * each entry as the default class name and hash.
         */
        public static class CompatibaleKeyboardCmdBean {
            private String deviceInfo;
            private List<KeyboardCmdsBean> keyboardCmds;

            public String getDeviceInfo() {
                return deviceInfo;
            }

            public void setDeviceInfo(String deviceInfo) {
                this.deviceInfo = deviceInfo;
            }

            public List<KeyboardCmdsBean> getKeyboardCmds() {
                return keyboardCmds;
            }

            public void setKeyboardCmds(List<KeyboardCmdsBean> keyboardCmds) {
                this.keyboardCmds = keyboardCmds;
            }

            /**
             * One pair of ints, oldcmd and newcmd. For example, {"oldcmd":10,"newcmd":20} gives
             * getOldcmd 10 and getNewcmd 20; a missing key leaves that side at 0.
             */
            public static class KeyboardCmdsBean {
                private int newcmd;
                private int oldcmd;

                public int getNewcmd() {
                    return newcmd;
                }

                public void setNewcmd(int newcmd) {
                    this.newcmd = newcmd;
                }

                public int getOldcmd() {
                    return oldcmd;
                }

                public void setOldcmd(int oldcmd) {
                    this.oldcmd = oldcmd;
                }
            }
        }

        /**
         * Group of string, boolean and int settings plus a string list, read from keys that match
         * the field names, including underscored ones such as log_url. Strings and the list are
         * null when absent, the booleans false and the ints 0.
         */
        public static class AddressBean {
            private String accessKey;
            private String accessSecret;
            private String appId;
            private String bizId;
            /**
             * The JSON key is isUnion, the field name, while the getter is isIsUnion; renaming the
             * field would change the key Gson reads.
             */
            private boolean isUnion;
            private String log_url;
            private String union_url;
            private String water_url;
            /**
             * Read from the key isAuth. setAuth writes this field through a parameter named auth,
             * and isAuth returns it.
             */
            private boolean isAuth;
            private boolean needSdkRotate;
            private String authUrl;
            private int unionDnsExpired;
            private int authVer;
            /**
             * List of strings in JSON array order; null when the key is missing.
             */
            private List<String> union_spare_address;

            public String getAccessKey() {
                return accessKey;
            }

            public void setAccessKey(String accessKey) {
                this.accessKey = accessKey;
            }

            public String getAccessSecret() {
                return accessSecret;
            }

            public void setAccessSecret(String accessSecret) {
                this.accessSecret = accessSecret;
            }

            public String getAppId() {
                return appId;
            }

            public void setAppId(String appId) {
                this.appId = appId;
            }

            public String getBizId() {
                return bizId;
            }

            public void setBizId(String bizId) {
                this.bizId = bizId;
            }

            public boolean isIsUnion() {
                return isUnion;
            }

            public void setIsUnion(boolean isUnion) {
                this.isUnion = isUnion;
            }

            public String getLog_url() {
                return log_url;
            }

            public void setLog_url(String log_url) {
                this.log_url = log_url;
            }

            public String getUnion_url() {
                return union_url;
            }

            public void setUnion_url(String union_url) {
                this.union_url = union_url;
            }

            public String getWater_url() {
                return water_url;
            }

            public void setWater_url(String water_url) {
                this.water_url = water_url;
            }

            public boolean isAuth() {
                return isAuth;
            }

            public void setAuth(boolean auth) {
                isAuth = auth;
            }

            public boolean isNeedSdkRotate() {
                return needSdkRotate;
            }

            public void setNeedSdkRotate(boolean needSdkRotate) {
                this.needSdkRotate = needSdkRotate;
            }

            public String getAuthUrl() {
                return authUrl;
            }

            public void setAuthUrl(String authUrl) {
                this.authUrl = authUrl;
            }

            public int getUnionDnsExpired() {
                return unionDnsExpired;
            }

            public void setUnionDnsExpired(int unionDnsExpired) {
                this.unionDnsExpired = unionDnsExpired;
            }

            public List<String> getUnion_spare_address() {
                return union_spare_address;
            }

            public void setUnion_spare_address(List<String> union_spare_address) {
                this.union_spare_address = union_spare_address;
            }

            public int getAuthVer() {
                return authVer;
            }

            public void setAuthVer(int authVer) {
                this.authVer = authVer;
            }

            @Override
            public String toString() {
                return "AddressBean{" +
                        "accessKey='" + accessKey + '\'' +
                        ", accessSecret='" + accessSecret + '\'' +
                        ", appId='" + appId + '\'' +
                        ", bizId='" + bizId + '\'' +
                        ", isUnion=" + isUnion +
                        ", log_url='" + log_url + '\'' +
                        ", union_url='" + union_url + '\'' +
                        ", water_url='" + water_url + '\'' +
                        ", isAuth=" + isAuth +
                        ", needSdkRotate=" + needSdkRotate +
                        ", authUrl='" + authUrl + '\'' +
                        ", unionDnsExpired=" + unionDnsExpired +
                        ", authVer=" + authVer +
                        ", union_spare_address=" + union_spare_address +
                        '}';
            }
        }

        /**
         * Twelve double parameters and a uuid string, read from the keys params1 to params12 and
         * uuid. The fields are primitive, so an absent number reads back as 0.0 rather than null.
         */
        public static class UuidRulesBean {
            private double params1;
            private double params2;
            private double params3;
            private double params4;
            private double params5;
            private double params6;
            private double params7;
            private double params8;
            private double params9;
            private double params10;
            private double params11;
            private double params12;
            private String uuid;

            /**
             * Boxes the primitive field into a Double, so == on two results is not a reliable
             * value test; compare with equals or unbox first. The matching setter unboxes its
             * Double argument, so passing null throws NullPointerException.
             */
            public Double getParams1() {
                return params1;
            }

            public void setParams1(Double params1) {
                this.params1 = params1;
            }

            public Double getParams2() {
                return params2;
            }

            public void setParams2(Double params2) {
                this.params2 = params2;
            }

            public Double getParams3() {
                return params3;
            }

            public void setParams3(Double params3) {
                this.params3 = params3;
            }

            public Double getParams4() {
                return params4;
            }

            public void setParams4(Double params4) {
                this.params4 = params4;
            }

            public Double getParams5() {
                return params5;
            }

            public void setParams5(Double params5) {
                this.params5 = params5;
            }

            public Double getParams6() {
                return params6;
            }

            public void setParams6(Double params6) {
                this.params6 = params6;
            }

            public Double getParams7() {
                return params7;
            }

            public void setParams7(Double params7) {
                this.params7 = params7;
            }

            public Double getParams8() {
                return params8;
            }

            public void setParams8(Double params8) {
                this.params8 = params8;
            }

            public Double getParams9() {
                return params9;
            }

            public void setParams9(Double params9) {
                this.params9 = params9;
            }

            public Double getParams10() {
                return params10;
            }

            public void setParams10(Double params10) {
                this.params10 = params10;
            }

            public Double getParams11() {
                return params11;
            }

            public void setParams11(Double params11) {
                this.params11 = params11;
            }

            /**
             * Unlike params1 to params11, params12 uses primitive double in both getter and
             * setter, so no boxing happens and null cannot be passed.
             */
            public double getParams12() {
                return params12;
            }

            public void setParams12(double params12) {
                this.params12 = params12;
            }

            public String getUuid() {
                return uuid;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            @Override
            public String toString() {
                return "UuidRulesBean{" +
                        "params1=" + params1 +
                        ", params2=" + params2 +
                        ", params3=" + params3 +
                        ", params4=" + params4 +
                        ", params5=" + params5 +
                        ", params6=" + params6 +
                        ", params7=" + params7 +
                        ", params8=" + params8 +
                        ", params9=" + params9 +
                        ", params10=" + params10 +
                        ", params11=" + params11 +
                        ", uuid='" + uuid + '\'' +
                        '}';
            }
        }

        /**
         * The same twelve double parameters as UuidRulesBean, with an accessKey string in place of
         * a uuid. The body holds a list of these, one per JSON array element.
         */
        public static class AcesskeyRulesBean {
            private String accessKey;
            private double params1;
            private double params2;
            private double params3;
            private double params4;
            private double params5;
            private double params6;
            private double params7;
            private double params8;
            private double params9;
            private double params10;
            private double params11;
            private double params12;

            public String getAccessKey() {
                return accessKey;
            }

            public void setAccessKey(String accessKey) {
                this.accessKey = accessKey;
            }

            /**
             * Boxes to Double as in UuidRulesBean; the matching setter throws NullPointerException
             * on a null argument when unboxing.
             */
            public Double getParams1() {
                return params1;
            }

            public void setParams1(Double params1) {
                this.params1 = params1;
            }

            public Double getParams2() {
                return params2;
            }

            public void setParams2(Double params2) {
                this.params2 = params2;
            }

            public Double getParams3() {
                return params3;
            }

            public void setParams3(Double params3) {
                this.params3 = params3;
            }

            public Double getParams4() {
                return params4;
            }

            public void setParams4(Double params4) {
                this.params4 = params4;
            }

            public Double getParams5() {
                return params5;
            }

            public void setParams5(Double params5) {
                this.params5 = params5;
            }

            public Double getParams6() {
                return params6;
            }

            public void setParams6(Double params6) {
                this.params6 = params6;
            }

            public Double getParams7() {
                return params7;
            }

            public void setParams7(Double params7) {
                this.params7 = params7;
            }

            public Double getParams8() {
                return params8;
            }

            public void setParams8(Double params8) {
                this.params8 = params8;
            }

            public Double getParams9() {
                return params9;
            }

            public void setParams9(Double params9) {
                this.params9 = params9;
            }

            public Double getParams10() {
                return params10;
            }

            public void setParams10(Double params10) {
                this.params10 = params10;
            }

            public Double getParams11() {
                return params11;
            }

            public void setParams11(Double params11) {
                this.params11 = params11;
            }

            /**
             * A primitive double pair like UuidRulesBean.getParams12, so no boxing happens.
             */
            public double getParams12() {
                return params12;
            }

            public void setParams12(double params12) {
                this.params12 = params12;
            }

            @Override
            public String toString() {
                return "AcesskeyRulesBean{" +
                        "accessKey='" + accessKey + '\'' +
                        ", params1=" + params1 +
                        ", params2=" + params2 +
                        ", params3=" + params3 +
                        ", params4=" + params4 +
                        ", params5=" + params5 +
                        ", params6=" + params6 +
                        '}';
            }
        }

        /**
         * An accessKey with three int values and a nested WeakNetCondition; the ints are 0 and
         * condition is null when their keys are missing.
         */
        public static class NetworkQualityBean {
            private String accessKey;
            private int intervalTime;
            private int lossRate;
            private int rtt;
            /**
             * Nested object read from the condition key; a caller must check it for null before
             * reading its values.
             */
            private WeakNetCondition condition;

            public String getAccessKey() {
                return accessKey;
            }

            public void setAccessKey(String accessKey) {
                this.accessKey = accessKey;
            }

            public int getIntervalTime() {
                return intervalTime;
            }

            public void setIntervalTime(int intervalTime) {
                this.intervalTime = intervalTime;
            }

            public int getLossRate() {
                return lossRate;
            }

            public void setLossRate(int lossRate) {
                this.lossRate = lossRate;
            }

            public int getRtt() {
                return rtt;
            }

            public void setRtt(int rtt) {
                this.rtt = rtt;
            }

            public WeakNetCondition getCondition() {
                return condition;
            }

            public void setCondition(WeakNetCondition condition) {
                this.condition = condition;
            }

            @Override
            public String toString() {
                return "NetworkQualityBean{" + "accessKey='" + accessKey + '\'' +
                        ", intervalTime=" + intervalTime +
                        ", lossRate=" + lossRate +
                        ", rtt=" + rtt +
                        '}';
            }
        }

        /**
         * Two ints stored as given, with no check here for negative or zero values; a missing key
         * yields 0.
         */
        public static class LPMessageSDKConfigBean {
            private int sendRetryMaxCount;
            private int sendRetryDelayMs;

            public int getSendRetryMaxCount() {
                return sendRetryMaxCount;
            }

            public void setSendRetryMaxCount(int sendRetryMaxCount) {
                this.sendRetryMaxCount = sendRetryMaxCount;
            }

            public int getSendRetryDelayMs() {
                return sendRetryDelayMs;
            }

            public void setSendRetryDelayMs(int sendRetryDelayMs) {
                this.sendRetryDelayMs = sendRetryDelayMs;
            }

            @Override
            public String toString() {
                return "LPMessageSDKConfigBean{" +
                        "sendRetryMaxCount=" + sendRetryMaxCount +
                        ", sendRetryDelayMs=" + sendRetryDelayMs +
                        '}';
            }
        }

        /**
         * The fields are public as well as having getters and setters, so code can read or write
         * them directly. Since each accessor only reads or assigns one field, both paths give the
         * same result. There is no toString override, so printing an instance shows the default
         * class name and hash.
         */
        public static class QosReportConfigBean {
            public String accessKey;
            /**
             * uuidStart and uuidEnd are longs stored as given; nothing here checks that uuidStart
             * is not above uuidEnd.
             */
            public long uuidStart;
            public long uuidEnd;
            public boolean detailReportEnable;
            public String detailReportUrl;
            /**
             * Integers from a JSON array; null when the key is absent.
             */
            public List<Integer> lagLevel;
            public boolean periodReportEnable;
            public String periodReportUrl;
            public int period;
            /**
             * startMs and endMs are longs stored as given, with no check that startMs comes first.
             */
            public long startMs;
            public long endMs;
            /**
             * An int stored as given, with no range check, so any int value is kept.
             */
            public int rttMaxPercent;
            /**
             * An Integer list, while uuidStart and uuidEnd are longs. A JSON entry beyond int
             * range, such as 3000000000, makes Gson fail while parsing this list.
             */
            public List<Integer> uuidLists;

            public String getAccessKey() {
                return accessKey;
            }

            public long getUuidStart() {
                return uuidStart;
            }

            public long getUuidEnd() {
                return uuidEnd;
            }

            public boolean isDetailReportEnable() {
                return detailReportEnable;
            }

            public String getDetailReportUrl() {
                return detailReportUrl;
            }

            public List<Integer> getLagLevel() {
                return lagLevel;
            }

            public boolean isPeriodReportEnable() {
                return periodReportEnable;
            }

            public String getPeriodReportUrl() {
                return periodReportUrl;
            }

            public int getPeriod() {
                return period;
            }

            public long getStartMs() {
                return startMs;
            }

            public long getEndMs() {
                return endMs;
            }

            public int getRttMaxPercent() {
                return rttMaxPercent;
            }

            public List<Integer> getUuidLists() {
                return uuidLists;
            }

            public void setAccessKey(String accessKey) {
                this.accessKey = accessKey;
            }

            public void setUuidStart(long uuidStart) {
                this.uuidStart = uuidStart;
            }

            public void setUuidEnd(long uuidEnd) {
                this.uuidEnd = uuidEnd;
            }

            public void setDetailReportEnable(boolean detailReportEnable) {
                this.detailReportEnable = detailReportEnable;
            }

            public void setDetailReportUrl(String detailReportUrl) {
                this.detailReportUrl = detailReportUrl;
            }

            public void setLagLevel(List<Integer> lagLevel) {
                this.lagLevel = lagLevel;
            }

            public void setPeriodReportEnable(boolean periodReportEnable) {
                this.periodReportEnable = periodReportEnable;
            }

            public void setPeriodReportUrl(String periodReportUrl) {
                this.periodReportUrl = periodReportUrl;
            }

            public void setPeriod(int period) {
                this.period = period;
            }

            public void setStartMs(long startMs) {
                this.startMs = startMs;
            }

            public void setEndMs(long endMs) {
                this.endMs = endMs;
            }

            public void setRttMaxPercent(int rttMaxPercent) {
                this.rttMaxPercent = rttMaxPercent;
            }

            public void setUuidLists(List<Integer> uuidLists) {
                this.uuidLists = uuidLists;
            }
        }

        /**
         * An accessKey with one int reconnectTimeout. The body holds a list of these, and a
         * missing timeout key leaves 0.
         */
        public static class ReconnectConfigBean {
            private String accessKey;
            private int reconnectTimeout;

            public String getAccessKey() {
                return accessKey;
            }

            public void setAccessKey(String accessKey) {
                this.accessKey = accessKey;
            }

            public int getReconnectTimeout() {
                return reconnectTimeout;
            }

            public void setReconnectTimeout(int reconnectTimeout) {
                this.reconnectTimeout = reconnectTimeout;
            }

            @Override
            public String toString() {
                return "ReconnectConfigBean{" + "accessKey='" + accessKey + '\'' +
                        ", reconnectTimeout=" + reconnectTimeout +
                        '}';
            }
        }

        /**
         * Several field names start with capitals, and under default naming Gson matches keys by
         * exact field name. The JSON must therefore spell Enable, MinFps, RTTMax and RTTDurationMs
         * with those capitals; a key such as enable would be ignored, and Enable would stay false.
         */
        public static class WeakNetCondition {
            private boolean Enable;
            private int MinFps;
            private int fpsDurationMs;
            private int RTTMax;
            private int RTTDurationMs;
            /**
             * A free string stored as given; this class neither parses nor checks it.
             */
            private String rule;
            private int durationMs;
            private int frequency;

            public boolean isEnable() {
                return Enable;
            }

            public void setEnable(boolean Enable) {
                this.Enable = Enable;
            }

            public int getMinFps() {
                return MinFps;
            }

            public void setMinFps(int MinFps) {
                this.MinFps = MinFps;
            }

            public int getFpsDurationMs() {
                return fpsDurationMs;
            }

            public void setFpsDurationMs(int fpsDurationMs) {
                this.fpsDurationMs = fpsDurationMs;
            }

            public int getRTTMax() {
                return RTTMax;
            }

            public void setRTTMax(int RTTMax) {
                this.RTTMax = RTTMax;
            }

            public int getRTTDurationMs() {
                return RTTDurationMs;
            }

            public void setRTTDurationMs(int RTTDurationMs) {
                this.RTTDurationMs = RTTDurationMs;
            }

            public String getRule() {
                return rule;
            }

            public void setRule(String rule) {
                this.rule = rule;
            }

            public int getDurationMs() {
                return durationMs;
            }

            public void setDurationMs(int durationMs) {
                this.durationMs = durationMs;
            }

            public int getFrequency() {
                return frequency;
            }

            public void setFrequency(int frequency) {
                this.frequency = frequency;
            }

            /**
             * Prints each of the eight fields, quoting only rule.
             */
            @Override
            public String toString() {
                return "WeakNetCondition{" + "Enable=" + Enable +
                        ", MinFps=" + MinFps +
                        ", fpsDurationMs=" + fpsDurationMs +
                        ", RTTMax=" + RTTMax +
                        ", RTTDurationMs=" + RTTDurationMs +
                        ", rule='" + rule + '\'' +
                        ", durationMs=" + durationMs +
                        ", frequency=" + frequency +
                        '}';
            }
        }

        public void setExchangeStreamExpire(int exchangeStreamExpire) {
            this.exchangeStreamExpire = exchangeStreamExpire;
        }

        public int getExchangeStreamExpire() {
            return exchangeStreamExpire;
        }

        /**
         * Returns 1 unless overwritten, because of the field initializer.
         */
        public int getRtcDataChannelSctpEnable() {
            return rtcDataChannelSctpEnable;
        }

        public void setRtcDataChannelSctpEnable(int rtcDataChannelSctpEnable) {
            this.rtcDataChannelSctpEnable = rtcDataChannelSctpEnable;
        }

        public int getRtcDataChannelSendAsyncEnable() {
            return rtcDataChannelSendAsyncEnable;
        }

        public void setRtcDataChannelSendAsyncEnable(int rtcDataChannelSendAsyncEnable) {
            this.rtcDataChannelSendAsyncEnable = rtcDataChannelSendAsyncEnable;
        }

        public int getWriteLogToFile() {
            return writeLogToFile;
        }

        public void setWriteLogToFile(int writeLogToFile) {
            this.writeLogToFile = writeLogToFile;
        }
        /**
         * Returns the nested logger settings or null; a caller reading getMainSwitch must check
         * for null first.
         */
        public UploadFileLogger getUploadFileLogger() {
            return uploadFileLogger;
        }

        public void setUploadFileLogger(UploadFileLogger uploadFileLogger) {
            this.uploadFileLogger = uploadFileLogger;
        }
        /**
         * Concatenates the body fields, printing each nested bean and list through its own
         * toString, with null references shown as null. Entries of compatibaleKeyboardCmd and
         * qosReportConfig appear in the default Object form, since those classes do not override
         * toString.
         */
        @Override
        public String toString() {
            return "BodyBean{" + "exchangeResourceTime=" + exchangeResourceTime +
                    ", key_name='" + key_name + '\'' +
                    ", maxDecodeBlockTime=" + maxDecodeBlockTime +
                    ", address=" + address +
                    ", compatibaleKeyboardCmd=" + compatibaleKeyboardCmd +
                    ", decoderBlockList=" + decoderBlockList +
                    ", audioVolumeAdjustList=" + audioVolumeAdjustList +
                    ", miguIptvDnsCacheList=" + miguIptvDnsCacheList +
                    ", miguIptvDnsCache2=" + miguIptvDnsCache2 +
                    ", lpMessageSDKConfig=" + lpMessageSDKConfig +
                    ", qosReportConfig=" + qosReportConfig +
                    ", catonTimeMs=" + catonTimeMs +
                    ", gamePadEffectDeviceList=" + gamePadEffectDeviceList +
                    ", factor=" + factor +
                    ", uuidRules=" + uuidRules +
                    ", acesskeyRules=" + acesskeyRules +
                    ", showLogcatUuids=" + showLogcatUuids +
                    ", networkQuality=" + networkQuality +
                    ", reconnectConfig=" + reconnectConfig +
                    ", sharpeningDeviceBlackList=" + sharpeningDeviceBlackList+
                    ", sharpeningGameIdWhiteList=" + sharpeningGameIdWhiteList+
                    ", rsFecSwitch=" + rsFecSwitch+
                    ", rsFecDeviceBlackList=" + rsFecDeviceBlackList+
                    ", ptsBizList=" + ptsBizList+
                    ", enablePluginProcess=" + enablePluginProcess+
                    ", av1DecoderWhiteList=" + av1DecoderWhiteList+
                    ", decoderVideoCodesList=" + decoderVideoCodesList+
                    ", rtcEglNativeSmoothRenderingBizList=" + rtcEglNativeSmoothRenderingBizList+
                    ", decodeHwChangeDoNotReInitBlackList=" + decodeHwChangeDoNotReInitBlackList+
                    ", webRTCProfile=" + webRTCProfile+
                    ", lowEndModelDecoderHeightLimitedBlackList=" + lowEndModelDecoderHeightLimitedBlackList+
                    ", specialModelsForceSoftDecoderBlackList=" + specialModelsForceSoftDecoderBlackList+
                    ", decoderDowngradeStrategyBlackList=" + decoderDowngradeStrategyBlackList+
                    ", rtcLowLatencyWhiteList=" + rtcLowLatencyWhiteList+
                    ", rtcDataChannelSctpEnable=" + rtcDataChannelSctpEnable+
                    ", rtcDataChannelSendAsyncEnable=" + rtcDataChannelSendAsyncEnable+
                    ", exchangeStreamExpire=" + exchangeStreamExpire+
                    ", writeLogToFile=" + writeLogToFile +
                    '}';
        }
    }

    /**
     * Result block with info, code and msg, read from keys of those names. code is a primitive
     * int, so a missing key and an explicit 0 both read back as 0; info and msg are null when
     * missing.
     */
    public static class RetBean {
        private String info;
        private int code;
        private String msg;

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
