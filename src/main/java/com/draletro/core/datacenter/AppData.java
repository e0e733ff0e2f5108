/*
 * Holds one app session's settings in a single mutable object: credentials and signing values,
 * device and user identity, play modes, stream and input options, and a large block of flags set
 * later by callers. init must run first. It stores the application context and cache directory,
 * fills the play-mode bit table that getSupportModeMask reads, picks gameType and a default stream
 * protocol, and syncs orientation from the configuration. Most setters log the value through
 * VIULogger before storing it, and a few change other state too, such as setJoinMode turning off
 * input for Watch. reset clears only tokens, launch parameters and a few flags.
 */
package com.draletro.core.datacenter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.draletro.adapter.contract.RtcConfig;
import com.draletro.core.api.BitrateAdjustMode;
import com.draletro.core.api.ReportParams;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.entity.PrintScreenEntity;
import com.draletro.core.datacenter.entity.ScanCodeEntity;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.play.api.DevType;
import com.draletro.play.api.GameType;
import com.draletro.play.api.LPEnv;
import com.draletro.play.api.PlayMode;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.api.PlayQualityLevel;
import com.draletro.play.api.PlayStreamFitType;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.preferences.PlayerConfig;
import com.pb.nano.Zennorio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every field lives on this one instance, and no method here synchronizes access, so callers share
 * whatever values were set last.
 */
public class AppData {
    private static final String TAG = "DataCenter";
    public Context appContext;
    /**
     * Starts as an empty string rather than null, so getUuid falls through to appUserId until init
     * stores the user id.
     */
    public String uuid = "";
    /**
     * Numeric copy of uuid, filled by init only when uuid parses as a long; otherwise it keeps 0
     * or whatever value it held before.
     */
    public long nUuid;
    public String appUserId;
    public String appId = "";
    public String appToken = "";
    public String appUniqueToken = "";
    public String areaToken = "";
    public String accessKey = "";
    public String accessKeySecret = "";
    public String sign;
    public long timeStamp;
    public String nonce;
    public String bizId;

    public boolean isPhone;
    public String udid;
    public String oaid;
    /**
     * Both launch-parameter strings start empty, and reset puts them back to empty.
     */
    public String beLaunchExternalParams = "";
    /**
     * Starts at 1, and no method shown changes it; it is read only by toString.
     */
    public int authVer = 1;
    public String lsLaunchExternalParams = "";
    /**
     * Default 2; reset restores this value, and setAllocateResourceType overrides it.
     */
    public int allocateResourceType = 2;
    public ReportParams reportParams = new ReportParams();
    /**
     * Starts as an empty list, so getSupportModeMask returns 0 until setPlayModes supplies modes.
     */
    public List<PlayMode> playModes = new ArrayList<>();
    /**
     * A null joinMode means no join mode, and getJoinModeMask reports it as 0.
     */
    private PlayMode joinMode;
    // bit value of each play mode
    private Map<PlayMode, Integer> playModeData = new HashMap<>();
    /**
     * Default 1; init overwrites it from NetApiConfig, and setGameType can change it afterwards.
     */
    public int gameType = 1;
    private String meetingId;
    private long targetUuid;
    private int vPadNum = 0;
    private int kickedUuid;
    public long entryUuid;
    public String gameDataLogAddress;
    public long wallPaperId;
    private int miguStartOvertime;
    private long archiveId;
    public String archiveName;
    public boolean isIpV6Priority;
    public boolean isRelativeMode;
    public boolean scanCodeMode;
    public boolean disableInputDevices;
    public boolean hideParentView;
    public boolean isLiveStatus;
    public boolean useSoftDecoder;
    public boolean disableAllInputCmd;
    public boolean isH5;
    public boolean noFreeVPad;
    public String sessionId;
    public ScanCodeEntity scanCodeEntity;
    public PrintScreenEntity printScreenEntity;
    /**
     * Defaults to true, so key events are handled inside the SDK unless
     * setKeyEventHandleInSdk(false) is called.
     */
    private boolean keyEventHandleInSdk = true;
    public boolean isFullLandScape;
    private boolean openFloatViewInput;
    public boolean noAuth;
    public boolean showNameDesc;
    private boolean streamChanged;
    private boolean disableDecodeFlow;
    private JSONObject baseInfo;
    private String deviceId;
    public String clientIsp;
    public String clientCountry;
    public String clientProvince;
    public String clientCity;
    public String clientAddress;
    private int rSetId;
    private int queueLevel;
    public boolean isOpenUsbDriverService;
    private boolean isOpenSharp;
    public boolean tryH264;
    public boolean isOpenGamePadMouseMode; // 手柄模拟鼠标
    public String configKey;
    /**
     * Null before init; init sets a new empty list, reset sets it back to null, and addExtraParam
     * recreates it when needed.
     */
    public List<Zennorio.ExtraParam> extraParams;
    /**
     * PHONE_DEV_NULL acts as the unset value; getDevMode then derives phone or TV from isPhone.
     */
    private DevMode devMode = DevMode.PHONE_DEV_NULL;
    private boolean enableVfr; // 可变帧率
    /**
     * Portrait until updateOrientation reads the actual configuration, which init does on every
     * call.
     */
    public PlayOrientation orientation = PlayOrientation.PORTRAIT;
    private boolean oldKeyMapping;
    private boolean completeTouchMonitor;
    private boolean systemMouseHide;
    private boolean isNativeFullScreen;
    private boolean enableNativeIme;
    private boolean enableSdkIme;
    private boolean interceptCmdAndConsume;
    private boolean callBackInterceptStatus;
    private long leftDuration;
    /**
     * Default 100; setVolume stores any int without clamping.
     */
    public int volume = 100;
    public String ticket;
    public String ticketNonce;
    public long ticketStamp;
    /**
     * Default v1; the field is public and has no setter here.
     */
    public SignType signType = SignType.v1;
    public PlayQualityLevel appQualityLevel = PlayQualityLevel.P720;
    /**
     * A value of 0 means no override; getStreamProtocol uses this value first whenever it is
     * non-zero.
     */
    private int beStreamProtocol;
    /**
     * Fallback protocol; init sets it to 1, and getStreamProtocol treats 0 or less as unset.
     */
    private int streamProtocol;
    private int rtcRenderType;
    public int roomPriority;

    private boolean autoRequestPermission;

    /**
     * The fit type and the bitrate mode start at Rotate_activity and FLUENCY_FIRST until their
     * setters are called.
     */
    private PlayStreamFitType playStreamFitType = PlayStreamFitType.Rotate_activity;
    private BitrateAdjustMode bitrateAdjustMode = BitrateAdjustMode.FLUENCY_FIRST;
    public String deviceModel;
    /**
     * Plain public ints with no setters here; they stay 0 unless a caller assigns them directly.
     */
    public int periodMs, timeoutMs, timeoutTotal;
    public LPEnv env = LPEnv.RELEASE;
    private int userPolicy;
    private boolean callOnNewInterface;
    /**
     * Set only through setTicket and read through isSignWithTicket.
     */
    private boolean signWithTicket;

    /**
     * Each mode gets a distinct power of two, so the masks combine with OR without collisions; for
     * example, Assist plus Watch gives 2 | 8 = 10. The values match the constants in
     * getJoinModeMask, so a join mode's mask equals the bit it adds to the support mask.
     */
    private void initPlayModeData() {
        playModeData.put(PlayMode.CutScreen, 1); // 0001
        playModeData.put(PlayMode.Assist, 2);    // 0010
        playModeData.put(PlayMode.Against, 4);   // 0100
        playModeData.put(PlayMode.Watch, 8);     // 1000
        playModeData.put(PlayMode.Meeting, 16);    // 10000
    }

    /**
     * Clears per-launch tokens, launch parameters and the USB and decode-flow flags. It sets
     * extraParams to null, and addExtraParam recreates the list on next use. Identity, signing
     * values, join mode, play modes and stream settings keep their current values.
     */
    public void reset() {
        this.appToken = "";
        this.appUniqueToken = "";
        this.extraParams = null;
        this.isOpenUsbDriverService = false;
        this.areaToken = "";
        this.beLaunchExternalParams = "";
        this.lsLaunchExternalParams = "";
        this.allocateResourceType = 2;
        this.disableDecodeFlow = false;
    }

    /**
     * Returns 1 or 2 as chosen by init, unless setGameType stored another value later.
     */
    public int getGameType() {
        return this.gameType;
    }

    public long getTargetUuid() {
        return this.targetUuid;
    }

    public long getEntryUuid() {
        return this.entryUuid;
    }

    /**
     * Checks only joinMode, not the supported playModes list.
     */
    public boolean isWatchMode() {
        return this.joinMode == PlayMode.Watch;
    }

    /**
     * An explicit mode wins; PHONE_DEV_NULL falls back to isPhone, which init and setDevType set.
     * For example, devMode unset with isPhone false yields TV_DEV_TYPE, so PHONE_DEV_NULL itself
     * is never returned.
     */
    public DevMode getDevMode() {
        DevMode resultType = this.devMode;
        if (this.devMode == DevMode.PHONE_DEV_NULL) {
            if (this.isPhone)
                resultType = DevMode.PHONE_DEV_TYPE;
            else
                resultType = DevMode.TV_DEV_TYPE;
        }
        return resultType;
    }

    public void setDevMode(DevMode devMode) {
        this.devMode = devMode;
    }

    public boolean isAutoRequestPermission() {
        return this.autoRequestPermission;
    }

    public void setAutoRequestPermission(boolean autoRequest) {
        this.autoRequestPermission = autoRequest;
    }

    /**
     * Depends only on isPhone, so a setDevType call changes the reported platform string.
     */
    public String getClientPlatform() {
        return isPhone ? "android-phone" : "android-tv";
    }

    public String getSdkInfo() {
        return DeviceInfo.getAndroidVersion();
    }

    /**
     * Prefers uuid, then appUserId, and TextUtils.isEmpty treats null and "" alike as unset. For
     * example, uuid "" and appUserId "42" returns "42", and both unset returns "".
     */
    public String getUuid() {
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        } else if (!TextUtils.isEmpty(appUserId)) {
            return appUserId;
        }
        return "";
    }

    /**
     * Uses literal constants instead of playModeData, so it works even before init fills that map.
     * A null mode or any mode outside the five listed gives 0; for example, Against gives 4.
     */
    public int getJoinModeMask() {
        if (this.joinMode == null) {
            return 0;
        }
        if (this.joinMode == PlayMode.CutScreen) {
            return 1;
        } else if (this.joinMode == PlayMode.Assist) {
            return 2;
        } else if (this.joinMode == PlayMode.Against) {
            return 4;
        } else if (this.joinMode == PlayMode.Watch) {
            return 8;
        } else if (this.joinMode == PlayMode.Meeting) {
            return 16;
        } else {
            return 0;
        }
    }

    /**
     * ORs together the bit of each listed mode; duplicates do not change the result because OR is
     * idempotent. For example, [CutScreen, Watch] gives 1 | 8 = 9, while a null or empty list
     * gives 0.
     */
    public int getSupportModeMask() {
        int mask = 0;
        if (this.playModes == null || this.playModes.size() == 0) {
            return 0;
        }
        for (int i = 0; i < this.playModes.size(); i++) {
            mask |= playModeData.get(this.playModes.get(i));
        }
        return mask;
    }

    // neither a supported mode nor a join mode is set
    public boolean isNoPlayMode() {
        // A join mode alone, such as Watch with no supported modes, makes this false.
        return getSupportModeMask() == 0 && getJoinModeMask() == 0;
    }

    public long getWallPaperId() {
        return this.wallPaperId;
    }

    public long getArchiveId() {
        return this.archiveId;
    }

    public String getArchiveName() {
        return this.archiveName;
    }

    public String getMeetingId() {
        return this.meetingId;
    }

    public int getUserPolicy() {
        return userPolicy;
    }

    public int getQueueLevel() {
        return this.queueLevel;
    }

    public int getRSetId() {
        return this.rSetId;
    }

    public void setRSetId(int rSetId) {
        // setRSetId, like most setters here, logs the new value before storing it, so the log
        // shows the value that was requested.
        VIULogger.water(VIULogger.WATER, TAG, "API-> setRSetID= " + rSetId);
        this.rSetId = rSetId;
    }

    public boolean isSystemMouseHide() {
        return this.systemMouseHide;
    }

    public boolean isNativeFullScreen() {
        return this.isNativeFullScreen;
    }

    public boolean isEnableNativeIme() {
        return this.enableNativeIme;
    }

    public boolean isEnableSdkIme() {
        return this.enableSdkIme;
    }

    public boolean isInterceptCmdAndConsume() {
        return this.interceptCmdAndConsume;
    }

    public boolean isCallBackInterceptStatus() {
        return callBackInterceptStatus;
    }

    public long getLeftDuration() {
        return leftDuration;
    }

    public PlayStreamFitType getPlayStreamFitType() {
        return playStreamFitType;
    }

    public void setPlayStreamFitType(PlayStreamFitType playStreamFitType) {
        this.playStreamFitType = playStreamFitType;
    }

    public BitrateAdjustMode getBitrateAdjustMode() {
        return bitrateAdjustMode;
    }

    public int getBeStreamProtocol() {
        return beStreamProtocol;
    }

    public void setBeStreamProtocol(int beStreamProtocol) {
        // Storing 0 removes the override, and getStreamProtocol then falls back to streamProtocol.
        VIULogger.water(VIULogger.WATER, TAG, "API-> setBeStreamProtocol=" + beStreamProtocol);
        this.beStreamProtocol = beStreamProtocol;
    }

    /**
     * 实际使用的码流协议：优先使用 beStreamProtocol，其次 streamProtocol，都未设置时为 1；
     * RtcConfig 不可用时固定返回 2
     */
    public int getStreamProtocol() {
        // For example, beStreamProtocol 0 with streamProtocol -1 yields 1, while beStreamProtocol
        // 3 yields 3 whatever streamProtocol holds.
        int protocol = this.beStreamProtocol;
        // Only exactly 0 counts as unset for beStreamProtocol, so a negative value set here is
        // returned as it is, unlike streamProtocol, where any value of 0 or less falls back to 1.
        if (protocol == 0) {
            protocol = this.streamProtocol;
            if (protocol <= 0) {
                protocol = 1;
            }
        }
        // The RtcConfig check comes last, so it overrides both stored protocols.
        return !RtcConfig.isRtcEnabled() ? 2 : protocol;
    }

    public int getRtcRenderType() {
        return this.rtcRenderType;
    }

    public int getVPadNum() {
        return this.vPadNum;
    }

    public int getKickedUuid() {
        return this.kickedUuid;
    }

    public String getGameDataLogAddress() {
        return this.gameDataLogAddress;
    }

    public JSONObject getBaseInfo() {
        return this.baseInfo;
    }

    public boolean isDisableDecodeFlow() {
        return this.disableDecodeFlow;
    }

    public boolean isNoFreeVPad() {
        return this.noFreeVPad;
    }

    public boolean isOpenSharp() {
        return this.isOpenSharp;
    }

    public boolean isTryH264() {
        return this.tryH264;
    }

    public boolean isEnableVfr() {
        return this.enableVfr;
    }

    /**
     * 用于初始化 sdk
     *
     * @param context   主 context
     * @param appID     app id
     * @param appKey    access key
     * @param bizId     biz id
     * @param sign      签名
     * @param timestamp 签名时间戳
     * @param nonce     签名 nonce
     * @param userID    用户的应用侧ID
     * @param token     app token
     * @param isPhone   是否为手机
     * @param secretKey access key secret
     * @param udid      udid
     * @param oaid      oaid
     */
    public void init(Context context, String appID, String appKey, String bizId, String sign, long timestamp,
                     String nonce, String userID, String token, boolean isPhone, String secretKey, String udid,
                     String oaid) {
        // Keeps the application context instead of the passed one; rttCacheDir is derived from it,
        // so these two lines must stay in this order.
        this.appContext = context.getApplicationContext();
        this.rttCacheDir = appContext.getCacheDir().getAbsolutePath();
        this.appId = appID;
        this.accessKey = appKey;
        this.bizId = bizId;
        // userID becomes uuid, which getUuid returns first and which is parsed below into nUuid.
        this.uuid = userID;
        this.appToken = token;

        this.isPhone = isPhone;
        this.udid = udid;
        this.oaid = oaid;
        this.accessKeySecret = secretKey;

        // sign vars
        this.sign = sign;
        this.timeStamp = timestamp;
        this.nonce = nonce;
        // A non-numeric or null userID makes Long.parseLong throw NumberFormatException. The
        // exception is swallowed, so nUuid keeps its previous value.
        try {
            this.nUuid = Long.parseLong(this.uuid);
        } catch (NumberFormatException ex) {
        }
        // Replaces any list built earlier by addExtraParam, so extra parameters added before init
        // are dropped.
        this.extraParams = new ArrayList<>();
        // Brand and model joined by one space, read from the platform's Build constants.
        this.deviceModel = Build.BRAND + " " + Build.MODEL;
        // Fills the bit table here; getSupportModeMask depends on it for every listed mode.
        initPlayModeData();
        // Chooses 2 or 1 from the NetApiConfig singleton's flag, overwriting any earlier
        // setGameType call.
        this.gameType = NetApiConfig.getInstance().isKwai() ? 2 : 1;
        // With no beStreamProtocol set and RTC enabled, getStreamProtocol will now return 1.
        this.streamProtocol = 1;
        // Passes the caller's context, which may be null-checked there, and reads orientation from
        // its resources.
        updateOrientation(context);
    }

    /**
     * 设置 ticket 信息
     *
     * @param ticket      ticket
     * @param ticketNonce ticket nonce
     * @param stamp       ticket 时间戳
     * @param newInter    使用新版接口
     * @param signWithTk  签名时使用ticket
     */
    public void setTicket(String ticket, String ticketNonce, long stamp, boolean newInter, boolean signWithTk) {
        // Stores the ticket, nonce and stamp as given; the two booleans are read later through
        // isCallOnNewInterface and isSignWithTicket.
        this.ticket = ticket;
        this.ticketNonce = ticketNonce;
        this.ticketStamp = stamp;
        this.callOnNewInterface = newInter;
        this.signWithTicket = signWithTk;
    }

    // sync landscape flag and orientation with the current configuration
    public void updateOrientation(Context context) {
        // A null context leaves isFullLandScape and orientation unchanged.
        if (context == null) {
            return;
        }
        Configuration configuration = context.getResources().getConfiguration();
        // Both values come from the same configuration read, so the flag and the enum stay
        // consistent; any orientation other than landscape, including undefined, maps to portrait.
        this.setFullLandScape(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        this.orientation = (configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) ? PlayOrientation.LANDSCAPE
                : PlayOrientation.PORTRAIT;
        VIULogger.water(VIULogger.WATER, "AppData", "App orientation: " + (this.orientation.ordinal() == 0 ? "LANDSCAPE" : "PORTRAIT"));
    }

    public void setAppToken(String token) {
        // Only whether the token is empty reaches the log; a non-empty value is masked.
        VIULogger.water(VIULogger.WATER, TAG, "API-> setAppToken=" + (TextUtils.isEmpty(token) ? "<empty>" : "***"));
        this.appToken = token;
    }

    public void setAppUserId(String id) {
        this.appUserId = id;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUniqueToken(String token) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setAppUniqueToken=" + (TextUtils.isEmpty(token) ? "<empty>" : "***"));
        this.appUniqueToken = token;
    }

    public void setAreaToken(String areaToken) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setAreaToken=" + (TextUtils.isEmpty(areaToken) ? "<empty>" : "***"));
        this.areaToken = areaToken;
    }

    public void setAllocateResourceType(int type) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setAllocateResourceType=" + type);
        this.allocateResourceType = type;
    }

    public void setGameDataLogAddress(String address) {
        this.gameDataLogAddress = address;
    }

    public void setBitrateAdjustMode(BitrateAdjustMode quality) {
        this.bitrateAdjustMode = quality;
    }

    public void setReportParams(ReportParams params) {
        this.reportParams = params;
    }

    /**
     * isPhone becomes true only for DevType.PHONE. That affects getClientPlatform, and getDevMode
     * when no explicit mode is set.
     */
    public void setDevType(DevType devType) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setDevType = " + devType);
        this.isPhone = devType.equals(DevType.PHONE);
    }

    public void setBeLaunchExternalParams(String params) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setBELaunchExternalParmas=" + params);
        this.beLaunchExternalParams = params;
    }

    public void setLSLaunchExternalParams(String params) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setLSLaunchExternalParmas=" + params);
        this.lsLaunchExternalParams = params;
    }

    /**
     * Maps the game type to a numeric biz id: STEAM is 1, LEGEND 2, CLOUD_NATIVE_GAME 3,
     * PASS_THROUGH 4, and any other type 0. bizVersion is fixed at 1. Each call appends a new
     * entry, so repeated types produce duplicates.
     */
    public void addExtraParam(GameType type, String content) {
        int biz_id;
        switch (type) {
            case STEAM:
                biz_id = 1;
                break;
            case LEGEND:
                biz_id = 2;
                break;
            case CLOUD_NATIVE_GAME:
                biz_id = 3;
                break;
            case PASS_THROUGH:
                biz_id = 4;
                break;
            default:
                biz_id = 0;
                break;
        }
        Zennorio.ExtraParam extraParam = new Zennorio.ExtraParam();
        extraParam.bizId = biz_id;
        extraParam.bizParam = content;
        extraParam.bizVersion = 1;
        // The list can be null after reset or before init, so it is created here on demand.
        if (this.extraParams == null) {
            this.extraParams = new ArrayList<>();
        }
        this.extraParams.add(extraParam);
    }

    public void setBaseInfo(JSONObject baseInfo) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setBaseInfo" + baseInfo);
        this.baseInfo = baseInfo;
    }

    public void setStreamChanged(boolean changed) {
        this.streamChanged = changed;
    }

    public boolean isStreamChanged() {
        return this.streamChanged;
    }

    /**
     * 是否使用原生输入法
     *
     * @param isEnableNativeIME 布尔
     */
    public void setEnableNativeIme(boolean isEnableNativeIME) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> enableNativeIME=" + isEnableNativeIME);
        this.enableNativeIme = isEnableNativeIME;
    }

    public void setH265(boolean isH265) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> AppData->setH265=" + isH265);
        this.isH265 = isH265;
    }

    public void setCompleteTouchMonitor(boolean completeTouchMonitor) {
        this.completeTouchMonitor = completeTouchMonitor;
    }

    public void setOldKeyMapping(boolean oldKeyMapping) {
        this.oldKeyMapping = oldKeyMapping;
    }

    /**
     * @param uuid 被踢出的 uuid
     */
    public void setKickedUuid(int uuid) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setKickedUuid= " + uuid);
        this.kickedUuid = uuid;
    }

    public boolean isH265;

    /**
     * true为横屏 false为竖屏
     *
     * @param fulllandscape 布尔
     */
    public void setFullLandScape(boolean fulllandscape) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setFullLandScape=" + fulllandscape);
        this.isFullLandScape = fulllandscape;
    }

    /**
     * @param gameType int
     */
    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    /**
     * @param rtcRenderType int
     */
    public void setRtcRenderType(int rtcRenderType) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setRtcRenderType=" + rtcRenderType);
        this.rtcRenderType = rtcRenderType;
    }

    /**
     * 是否开启锐化，默认值：false
     *
     * @param openSharp true开启 false关闭
     */
    public void setOpenSharp(boolean openSharp) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> finalOpenSharp = " + openSharp);
        this.isOpenSharp = openSharp;
    }

    /**
     * vfr 可变帧率 // false 禁用 | true 启用
     *
     * @param enableVfr 布尔
     */
    public void setEnableVfr(boolean enableVfr) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setEnableVfr=" + enableVfr);
        this.enableVfr = enableVfr;
    }

    /**
     * @param archiveId 传入archiveId
     */
    public void setArchiveId(long archiveId) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setArchiveId=" + archiveId);
        this.archiveId = archiveId;
    }

    /**
     * @param archiveName 传入archiveName
     */
    public void setArchiveName(String archiveName) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setArchiveName=" + archiveName);
        this.archiveName = archiveName;
    }

    /**
     * 观战模式下禁用所有输入指令
     *
     * @param playMode 加入模式
     */
    public void setJoinMode(PlayMode playMode) {
        // Choosing Watch also turns on disableAllInputCmd; a later switch to another mode does not
        // turn it back off.
        VIULogger.water(VIULogger.WATER, TAG, "API-> setJoinMode=" + playMode);
        this.joinMode = playMode;
        if (this.joinMode == PlayMode.Watch) {
            this.setDisableAllInputCmd(true);
        }
    }

    /**
     * Stored without range checks, so callers own the valid range.
     */
    public void setVolume(int volume) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setVolume= " + volume);
        this.volume = volume;
    }

    public void setConfigKey(String key) {
        this.configKey = key;
    }

    /**
     * 配置是否由sdk 处理按键事件
     *
     * @param mIsKeyEventHandleInSDK 布尔
     */
    public void setKeyEventHandleInSdk(boolean mIsKeyEventHandleInSDK) {
        this.keyEventHandleInSdk = mIsKeyEventHandleInSDK;
    }

    /**
     * 配置是否由sdk 处理按键事件
     */
    public boolean isKeyEventHandleInSdk() {
        return keyEventHandleInSdk;
    }

    public void setDisableDecodeFlow(boolean disableDecodeFlow) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setDisableDecodeFlow=" + disableDecodeFlow);
        this.disableDecodeFlow = disableDecodeFlow;
    }

    public void setQueueLevel(int queueLevel) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setQueueLevel= " + queueLevel);
        this.queueLevel = queueLevel;
    }

    /**
     * @param isOpenGamePadMouseMode 是否开启手柄模拟鼠标
     */
    public void setOpenGamePadMouseMode(boolean isOpenGamePadMouseMode) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setOpenGamePadMouseMode=" + isOpenGamePadMouseMode);
        this.isOpenGamePadMouseMode = isOpenGamePadMouseMode;
    }

    /**
     * @param num int
     */
    public void setVPadNum(int num) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setVPadNum=" + num);
        this.vPadNum = num;
    }

    /**
     * 优先使用IPV6连接
     *
     * @param ipV6Priority true 开启 false 不开启
     */
    public void setIpV6Priority(boolean ipV6Priority) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setIpV6Priority=" + ipV6Priority);
        this.isIpV6Priority = ipV6Priority;
    }

    /**
     * 设置相对模式
     *
     * @param isRelativeMode true为相对模式
     */
    public void setRelativeMode(boolean isRelativeMode) {
        // only update and log when the value changes
        if (this.isRelativeMode != isRelativeMode) {
            VIULogger.water(VIULogger.WATER, TAG, "API-> setRelativeMode=" + isRelativeMode);
            this.isRelativeMode = isRelativeMode;
        }
    }

    /**
     * @param uuid 目标Uuid
     */
    public void setTargetUuid(long uuid) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setTargetUuid=" + uuid);
        this.targetUuid = uuid;
    }

    public void setEntryUuid(long uuid) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setEntryUuid=" + uuid);
        this.entryUuid = uuid;
    }

    public void setMeetingId(String meetingId) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setMeetingId= " + meetingId);
        this.meetingId = meetingId;
    }

    public void setSessionId(String sessionId) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setSessionId=" + sessionId);
        this.sessionId = sessionId;
    }

    public void setUserPolicy(int policyId) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setUserPolicy=" + policyId);
        this.userPolicy = policyId;
    }

    /**
     * @param streamProtocol 协议
     */
    public void setStreamProtocol(int streamProtocol) {
        // A value of 0 or less here makes getStreamProtocol fall back to 1 when no
        // beStreamProtocol override is set.
        VIULogger.water(VIULogger.WATER, TAG, "API-> setStreamProtocol=" + streamProtocol);
        this.streamProtocol = streamProtocol;
    }

    public void setRoomPriority(int priority) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setRoomPriority=" + priority);
        this.roomPriority = priority;
    }

    /**
     * 是否禁用输入设备
     *
     * @param flag 布尔
     */
    public void setDisableInputDevices(boolean flag) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setDisableInputDevices=" + flag);
        this.disableInputDevices = flag;
    }

    /**
     * 隐藏父控件
     */
    public void setHideParentView(boolean hide) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setHideParentView=" + hide);
        this.hideParentView = hide;
    }

    public void setScanCodeEntity(ScanCodeEntity entity) {
        this.scanCodeEntity = entity;
    }

    public ScanCodeEntity getScanCodeEntity() {
        return this.scanCodeEntity;
    }

    public void setOpenFloatViewInput(boolean openFloatViewInput) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setOpenFloatViewInput" + openFloatViewInput);
        this.openFloatViewInput = openFloatViewInput;
    }

    public boolean isOpenFloatViewInput() {
        return openFloatViewInput;
    }

    /**
     * The wallpaper id is logged and stored as a long, and getWallPaperId returns it unchanged.
     */
    public void setWallPaperId(long wall_paper_id) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setWall_paper_id=" + wall_paper_id);
        this.wallPaperId = wall_paper_id;
    }

    public boolean isSignWithTicket() {
        return this.signWithTicket;
    }

    /**
     * getSupportModeMask reads this list on every call, so its masks reflect the list's current
     * contents.
     */
    public void setPlayModes(List<PlayMode> playModes) {
        this.playModes = playModes;
        VIULogger.water(VIULogger.WATER, TAG, "API-> setSupportMode=" + playModes.toString());
    }

    public void setDisableAllInputCmd(boolean value) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setDisableAllInputCmd=" + value);
        this.disableAllInputCmd = value;
    }

    public void setNoFreeVPad(boolean noFreeVPad) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> noFreeVPad=" + noFreeVPad);
        this.noFreeVPad = noFreeVPad;
    }

    public void setSystemMouseHide(boolean systemMouseHide) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setSystemMouseHide= " + systemMouseHide);
        this.systemMouseHide = systemMouseHide;
    }

    public void setNativeFullScreen(boolean resultFullScreen) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setNativeFullScreen=" + resultFullScreen);
        this.isNativeFullScreen = resultFullScreen;
    }

    public void setEnableSdkIme(boolean isEnableSdkIME) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> enableNativeIME=" + isEnableSdkIME);
        this.enableSdkIme = isEnableSdkIME;
    }

    /**
     * Whatever intercept is, callBackInterceptStatus is set to true afterwards.
     */
    public void setInterceptCmdAndConsume(boolean intercept) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setInterceptCmdAndConsume= " + intercept);
        this.interceptCmdAndConsume = intercept;
        this.setCallBackInterceptStatus(true);
    }

    public boolean isCallOnNewInterface() {
        return this.callOnNewInterface;
    }

    public void setCallBackInterceptStatus(boolean callBackInterceptStatus) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setInterceptCmdAndConsume= " + interceptCmdAndConsume);
        this.callBackInterceptStatus = callBackInterceptStatus;
    }

    public void setMiguStartOvertime(int miguStartOvertime) {
        this.miguStartOvertime = miguStartOvertime;
    }

    public void setOpenUsbDriverService(boolean isOpenUsbDriverService) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setOpenUsbDriverService=" + isOpenUsbDriverService);
        this.isOpenUsbDriverService = isOpenUsbDriverService;
    }

    public void setTryH264(boolean tryH264) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setTryH264=" + tryH264);
        this.tryH264 = tryH264;
    }

    /**
     * Joins nearly every field into one string for logging, including ones with no getter.
     */
    @Override
    public String toString() {
        return "AppData{uuID='" + this.uuid + '\'' + ", nUUID=" + nUuid + ", appUserId='" + appUserId + '\'' +
                ", appID='" + appId + '\'' + ", appToken='" + appToken + '\'' + ", appUniqueToken='" + appUniqueToken
                + '\'' + ", areaToken='" + areaToken + '\'' + ", appContext=" + appContext + ", accessKey='"
                + accessKey + '\'' + ", sign='" + sign + '\'' + ", timeStamp=" + timeStamp + ", nonce='" + nonce + '\''
                + ", bizId='" + bizId + '\'' + ", accessKeySecret='" + accessKeySecret + '\'' + ", isPhone="
                + isPhone + ", udid='" + udid + '\'' + ", oaid='" + oaid + '\'' + ", strBELaunchExternalParmas='"
                + beLaunchExternalParams + '\'' + ", roomId=" + roomPriority + ", ticket='" + ticket + '\''
                + ", ticketNonce='" + ticketNonce + '\'' + ", ticketStamp=" + ticketStamp + ", gameDataLogAddress='"
                + gameDataLogAddress + '\'' + ", miguStartOvertime=" + miguStartOvertime + ", authVer=" + authVer
                + ", device_model='" + deviceModel + '\'' + ", strLSLaunchExternalParmas='" + lsLaunchExternalParams
                + '\'' + ", allocateResourceType=" + allocateResourceType + ", mExtraParams=" + extraParams
                + ", mReportParams=" + reportParams + ", mPlayModes=" + playModes + ", joinMode=" + joinMode
                + ", playModeData=" + playModeData + ", targetUuid=" + targetUuid + ", meetingId='" + meetingId
                + '\'' + ", isIpV6Priority=" + isIpV6Priority + ", isRelativeMode=" + isRelativeMode
                + ", disableInputDevices=" + disableInputDevices + ", useSoftDecoder=" + useSoftDecoder + ", noAuth="
                + noAuth + ", isFullLandScape=" + isFullLandScape + ", mScanCodeEntity=" + scanCodeEntity
                + ", mPrintScreenEntity=" + printScreenEntity + ", isScanCodeMode=" + scanCodeMode + ", isH5="
                + isH5 + ", disableAllInputCmd=" + disableAllInputCmd + ", isLiveStatus=" + isLiveStatus
                + ", noFreeVPad=" + noFreeVPad + ", sessionId='" + sessionId + '\'' + ", isH265=" + isH265
                + ", showNameDesc=" + showNameDesc + ", entryUuid=" + entryUuid + ", wall_paper_id=" + wallPaperId
                + ", archiveName='" + archiveName + '\'' + ", hideParentView=" + hideParentView + ", mGameType="
                + gameType + ", mQueueLevel=" + queueLevel + ", mRSetID=" + rSetId + ", mStreamProtocol="
                + streamProtocol + ", mBeStreamProtocol=" + beStreamProtocol + ", mRtcRenderType=" + rtcRenderType
                + ", configKey='" + configKey + '\'' + ", isOpenGamePadMouseMode=" + isOpenGamePadMouseMode
                + ", mIsKeyEventHandleInSDK=" + keyEventHandleInSdk + ", isOpenUsbDriverService="
                + isOpenUsbDriverService + ", mEnableVfr=" + enableVfr + ", mOrientation=" + orientation
                + ", mKickedUuid=" + kickedUuid + ", systemMouseHide=" + systemMouseHide + ", isNativeFullScreen="
                + isNativeFullScreen + ", isEnableNativeIME=" + enableNativeIme + ", isEnableSDKIME="
                + enableSdkIme + ", interceptCmdAndConsume=" + interceptCmdAndConsume + ", mCallBackInterceptStatus="
                + callBackInterceptStatus + ", left_duration=" + leftDuration + ", volume=" + volume
                + ", openFloatViewInput=" + openFloatViewInput + ", baseInfo=" + baseInfo + ", disableDecodeFlow="
                + disableDecodeFlow + ", mIsStreamChanged=" + streamChanged + ", deviceId='" + deviceId + '\''
                + ", client_isp='" + clientIsp + '\'' + ", client_country='" + clientCountry + '\''
                + ", client_province='" + clientProvince + '\'' + ", client_city='" + clientCity + '\''
                + ", client_address='" + clientAddress + '\'' + ", mDevMode=" + devMode + ", archiveId="
                + archiveId + ", userPolicy=" + userPolicy + ", isAutoRequestPermission=" + autoRequestPermission
                + ", callOnNewInterface=" + callOnNewInterface + ", signWithTicket="
                + signWithTicket + ", signType=" + signType + ", appQualityLevel=" + appQualityLevel
                + ", playStreamFitType=" + playStreamFitType + ", bitrateAdjustMode=" + bitrateAdjustMode
                + ", mPeriodMs=" + periodMs + ", mTimeoutMs=" + timeoutMs + ", mTimeoutTotal=" + timeoutTotal
                + ", mEnv=" + env + ", isOpenSharp=" + isOpenSharp + ", tryH264=" + tryH264
                + ", vPadNum=" + vPadNum + '}';
    }

    /**
     * Signing scheme selector; signType defaults to v1.
     */
    public enum SignType {
        v1,
        v31,
        v32
    }

    // ---- settings set through the API, the debug bridge and the session ----
    public String flowSessionId = "";
    /**
     * The fields from here on are public with defaults of null, false or 0, except for the ones
     * noted.
     */
    public String hostKey;
    public String extraHost;
    public String gameRegion;
    public String gameAddress;
    public String channel = "";
    public String rttCacheDir;
    public PlayerConfig playConfig;
    public boolean keepServer;
    public boolean webAddressOption;
    public boolean decodeLowLatency;
    public boolean wifiLowLatency;
    public boolean h265Forced;
    public boolean mouseModeEnabled;
    public boolean tvMouseMode;
    public boolean sceneMode;
    public boolean showOverlay;
    public boolean enabledFlag;
    public boolean pendingFlag;
    public boolean autoShowControls;
    public boolean videoDownlinkProcess;
    public boolean landscape;
    public boolean inputLocked;
    public boolean inputDisabled;
    public boolean firstKeyPending;
    public boolean controlReleased;
    public boolean earlyInputRelease;
    public boolean useNewKeyMap;
    public boolean multiControllerEnabled;
    public boolean navigationShowing;
    /**
     * The only flag in this block that defaults to true.
     */
    public boolean inputAllowed = true;
    public boolean decodeOption;
    public int dataChannelMonitorFirst;
    public int dataChannelMonitorSecond;
    public int dataChannelMonitorThird;
    public int mode;
    public int mediaType;
    public int keyboardMode;
    public int inputDeviceState;
    public int playMode;
    public String terminalType;
    public int touchVersion;
    public int frameRate;
    public String gameTag;
    /**
     * Default NETWORK_NONE until a caller assigns the detected network type.
     */
    public NetworkConfig.NetworkType netType = NetworkConfig.NetworkType.NETWORK_NONE;

    public boolean isKeepServer() {
        return keepServer;
    }

    public void setDecodeLowLatency(boolean lowLatency) {
        this.decodeLowLatency = lowLatency;
    }

    public void setWifiLowLatency(boolean lowLatency) {
        this.wifiLowLatency = lowLatency;
    }

    public void setShowOverlay(Boolean show) {
        // Takes a boxed Boolean; null is treated as false instead of being unboxed.
        this.showOverlay = show != null && show;
    }

    public void setGameTag(String gameTag) {
        this.gameTag = gameTag;
    }

    public void setTvMouseMode(boolean tvMouseMode) {
        this.tvMouseMode = tvMouseMode;
    }

    public void setSceneMode(boolean sceneMode) {
        this.sceneMode = sceneMode;
    }

    /**
     * Returns false before init sets appContext; otherwise it tests the FLAG_DEBUGGABLE bit in the
     * app's ApplicationInfo flags.
     */
    public boolean isDebugBuild() {
        return appContext != null
                && (appContext.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setGameAddress(String gameAddress) {
        this.gameAddress = gameAddress;
    }

    public void setMouseModeEnabled(boolean enabled) {
        this.mouseModeEnabled = enabled;
    }

    public boolean isAutoShowControls() {
        return autoShowControls;
    }

    public int getMode() {
        return mode;
    }

    public void setVideoDownlinkProcess(boolean videoDownlinkProcess) {
        this.videoDownlinkProcess = videoDownlinkProcess;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean isInputLocked() {
        return inputLocked;
    }

    public boolean isFirstKeyPending() {
        return firstKeyPending;
    }

    public void setFirstKeyPending(boolean firstKeyPending) {
        this.firstKeyPending = firstKeyPending;
    }

    public void setControlReleased(boolean released) {
        this.controlReleased = released;
    }

    public int getKeyboardMode() {
        return keyboardMode;
    }

    public boolean isMultiControllerEnabled() {
        return multiControllerEnabled;
    }

    public void setInputDeviceState(int state) {
        this.inputDeviceState = state;
    }

    public int getPlayMode() {
        return playMode;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isNavigationShowing() {
        return navigationShowing;
    }

    public boolean getDecodeOption() {
        return decodeOption;
    }

    public int getTouchVersion() {
        return touchVersion;
    }

    public boolean isInputAllowed() {
        return inputAllowed;
    }

    public int getFrameRate() {
        return frameRate;
    }


    /** Whether the BE entry is used by domain. */
    public boolean domainEntity;
}
