/*
 * Holds the client's connection and device facts as public fields and accessor pairs, read by the
 * player, the requests and the reports. init(Context) must run first. It captures the application
 * context, stamps the version numbers and fills deviceId and deviceInfo from SystemUtils. It then
 * reads the decoder ability file through that context and hands preCreateTask to the disk IO
 * executor, which sets preCreateStatus when it finishes. Several setters log the new value before
 * storing it, volatile flags carry state that other threads read, and device identity is resolved
 * through the DataCenter singleton.
 */
package com.draletro.core.datacenter;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.text.TextUtils;
import android.util.Log;

import com.draletro.core.api.InnerFactory;
import com.draletro.core.common.log.LogUtil;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.binding.audio.AudioStatusManager;
import com.draletro.play.binding.video.VideoCapabilityUtil;
import com.draletro.play.binding.video.VideoDecoderManager;
import com.draletro.play.utils.AppExecutors;
import com.draletro.player.utils.DebugUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConnectionInfo {

    /**
     * Static, so it counts init calls across every instance in the process; init adds one per call
     * and nothing in this class resets it.
     */
    public static int setupCount;
    public String version;
    public String areaAccessAddress;
    public int areaAccessPort = 0;
    public String baseVersion = "";
    public int decoderAbilityLevel;
    public String liteVersionWithBuild = "";
    public int pluginVersion = 0;
    public String deviceId = "";
    public String deviceInfo = "";
    public String logPath = "";
    public int showCursor = 0;
    public int screenMode;
    /**
     * 预创建状态，0为失败，1为成功
     */
    public volatile int preCreateStatus = 1;
    public String extraParams = "";
    public int returnCode = 0;
    public boolean lowLatencyMode = false; // 低延迟模式
    private boolean existInputDevices; // 是否存在外接输入设备
    private String devIdentity; // 设备标识
    private String liteEdition;
    /**
     * Starts false and init puts it back to false directly; only setOnBack changes it with a log
     * line and an audio refresh.
     */
    private boolean onBack = false;
    /**
     * Submitted by init to the disk IO executor, so it needs appContext, which init sets before
     * submitting. It looks for an HEVC decoder and pre-creates it by name. It then sets
     * preCreateStatus to 1 with a success report, or to 0 if no decoder is found or an exception
     * is thrown. preCreateStatus starts at 1, so a read made before this task finishes sees
     * success.
     */
    private final Runnable preCreateTask = new Runnable() {
        @Override
        public void run() {
            try {
                VideoCapabilityUtil.init(appContext, "");

                MediaCodecInfo mediaCodecInfo = VideoCapabilityUtil.findDecoder("video/hevc", -1, true, false);
                if (mediaCodecInfo != null) {
                    VideoDecoderManager.preCreate(mediaCodecInfo.getName());
                } else {
                    // No decoder found: status drops to 0 but no report is posted, unlike the
                    // exception path below.
                    preCreateStatus = 0;
                    return;
                }
            } catch (Exception e) {
                LogUtil.log("preCreate mediaCodec exception:" + e.getMessage());
                VIULogger.water(Log.ERROR, "SystemData",
                        DebugUtils.getStackTraceString(e));
                AppReportDispatcher.getInstance()
                        .postReportDefault(ReportCode.CODE_SETUP_PRE_PLAYER_FAILED);
                preCreateStatus = 0;
                return;
            }
            AppReportDispatcher.getInstance()
                    .postReportDefault(ReportCode.CODE_SETUP_PRE_PLAYER_SUCC);
            preCreateStatus = 1;
        }
    };
    /**
     * Stays null until init runs; readDecoderAbility returns 0 while it is null.
     */
    public Context appContext;

    /**
     * Sets version so getVersionCode and getFullVersion give a result before init; sdkVersion
     * stays empty until init copies version into it.
     */
    public ConnectionInfo() {
        version = "7.40.44";
    }

    /**
     * Clears only deviceId, deviceInfo, logPath and showCursor; version, addresses and flags keep
     * their values, and a later init refills deviceId and deviceInfo.
     */
    public void resetSessionInfo() {
        deviceId = "";
        deviceInfo = "";
        logPath = "";
        showCursor = 0;
    }

    /**
     * @param port AreaAccessPort
     */
    public void setAreaAccessPort(int port) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> area_access_port=" + port);
        areaAccessPort = port;
    }

    /**
     * Order matters: appContext is set before readDecoderAbility reads it, and version before
     * sdkVersion copies it. Calling init again repeats every step, adds to setupCount, submits
     * another pre-create task and overwrites any version given earlier through setVersionName.
     * onBack is reset by direct assignment, so no audio status refresh happens here.
     */
    public void init(Context context) {
        this.appContext = context.getApplicationContext();
        onBack = false;
        version = "7.40.44";
        // the requests and reports read the SDK's version as sdkVersion
        sdkVersion = version;
        pluginVersion = 2;
        deviceId = SystemUtils.getMacAddress(context);
        deviceInfo = SystemUtils.getLocalhostAddress();
        decoderAbilityLevel = readDecoderAbility();
        setupCount += 1;
        AppExecutors.diskIO().execute(preCreateTask);
    }

    /**
     * @param address AreaAccessAddress
     */
    public void setAreaAccessAddress(String address) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> area_access_address=" + address);
        areaAccessAddress = address;
    }

    /**
     * 是否存在外接输入设备
     */
    public void setExistInputDevices(boolean isConn) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setExistInputDevices=" + isConn);
        existInputDevices = isConn;
    }

    /**
     * Picks by the session's useConnectionIdentity flag. When it is set, the result is the
     * devIdentity of the ConnectionInfo held by DataCenter, which is null if setDevIdentity was
     * never called. Otherwise the result is GlobalData.getDeviceId(). It reads through the
     * singleton, not this instance's field.
     */
    public String resolveDeviceIdentity() {
        return DataCenter.getInstance().getLsSession().useConnectionIdentity() ?
                DataCenter.getInstance().getConnectionInfo().getDevIdentity() :
                GlobalData.getDeviceId();
    }

    public void setScreenMode(int mode) {
        screenMode = mode;
    }

    public void setDevIdentity(String devIdentity) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setDevIdentity=" + devIdentity);
        this.devIdentity = devIdentity;
    }

    /**
     * 是否处于后台 true后台 false前台
     */
    public void setOnBack(boolean onBack) {
        // Acts only on a real change, so repeated calls with the same value neither log nor
        // refresh audio status; the field is stored before refreshAudioStatus runs.
        if (this.onBack != onBack) {
            VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setOnBack=" + onBack);
            this.onBack = onBack;
            AudioStatusManager.getInstance().refreshAudioStatus();
        }
    }

    public String getDevIdentity() {
        return devIdentity;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public void setLiteVerWithBuildNum(String liteVersionWithBuild) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> liteVerWithBuildNum=" + liteVersionWithBuild);
        this.liteVersionWithBuild = liteVersionWithBuild;
    }

    public void setLowLatencyMode(boolean lowLatencyMode) {
        this.lowLatencyMode = lowLatencyMode;
    }

    public void setBaseVersion(String baseVersion) {
        // getFullVersion is built from version and pluginVersion, so this log line does not depend
        // on the base version being set.
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> lite.BaseVersion=" + baseVersion + "lite.pluginVersion=" + getFullVersion()
                + "  isInLite: " + InnerFactory.isInPlugin());
        this.baseVersion = baseVersion;
    }

    /**
     * 是否显示鼠标
     */
    public void setShowCursor(boolean show) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setShowCursor=" + show);
        // Stored as 1 or 0 in the public int; isShowCursor treats only 1 as shown, so any other
        // value written directly reads as false.
        showCursor = show ? 1 : 0;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setLogPath(String logPath) {
        VIULogger.water(VIULogger.WATER, "DataCenter", "API-> setLogPath=" + logPath);
        this.logPath = logPath;
    }

    /**
     * Packs the dot-separated numbers of version into one int with weights 1000000, 1000 and 1:
     * "7.40.44" gives 7*1000000 + 40*1000 + 44 = 7040044. An empty or null version gives 0. A part
     * that fails to parse is skipped and adds nothing, so "7.x.44" gives 7000044.
     */
    public int getVersionCode() {
        int versionForBE = 0;
        int[] numList = { 1000000, 1000, 1 };
        try {
            String ver = version;
            if (TextUtils.isEmpty(ver)) {
                return versionForBE;
            }
            String[] split = ver.split("\\.");
            for (int i = 0; i < split.length; i++) {
                try {
                    versionForBE += Integer.parseInt(split[i]) * numList[i];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            VIULogger.water(Log.ERROR, "DataCenter", "getVersionForBE exception:"
                    + e.toString() + ", ver:" + version);
        }
        return versionForBE;
    }

    public void setLiteEdition(String edition) {
        liteEdition = edition;
    }

    public String getLiteEdition() {
        return liteEdition;
    }

    /**
     * 版本号(带插件版本)
     */
    public String getFullVersion() {
        return version + "." + pluginVersion;
    }

    public boolean isShowCursor() {
        return this.showCursor == 1;
    }

    public boolean isExistInputDevices() {
        return existInputDevices;
    }

    public boolean isOnBack() {
        return onBack;
    }

    public boolean isLowLatencyMode() {
        return this.lowLatencyMode;
    }

    /**
     * 获取解码器能力等级
     * 0：无此文件或内容不匹配，判定未支持
     * 1：支持
     */
    private int readDecoderAbility() {
        int decoderAbilityLevel = 0;
        if (appContext == null) {
            return decoderAbilityLevel;
        }
        File filesDir = appContext.getFilesDir();
        if (filesDir == null) {
            return decoderAbilityLevel;
        }
        // The file sits in the app's private files dir; when it is missing the level stays 0.
        String fileName = filesDir.getAbsolutePath() + "/system_decoder.conf";
        File decoderFile = new File(fileName);
        if (!decoderFile.exists()) {
            return decoderAbilityLevel;
        }
        FileInputStream inputStream;
        BufferedReader reader;
        try {
            inputStream = new FileInputStream(decoderFile);
            reader = new BufferedReader(new InputStreamReader(inputStream));
        } catch (Exception e) {
            return decoderAbilityLevel;
        }
        try {
            String decoderStr = "";
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator and readLine drops line ends, so a trailing
                // newline or content split over lines still matches if the pieces join to the
                // constant.
                decoderStr += line;
            }
            String abilityLevel = "eyJEZWNvZGVyQWJpbGl0eUxldmVsIjoiMSJ9";
            // Only an exact match with the fixed constant gives 1; extra spaces or any other
            // content leave 0.
            if (abilityLevel.equals(decoderStr)) {
                decoderAbilityLevel = 1;
            }
        } catch (IOException e) {
            // 读取失败时按不支持处理
        } finally {
            // If closing throws, the level falls back to 0 even after a match.
            try {
                inputStream.close();
                reader.close();
            } catch (Exception e) {
                decoderAbilityLevel = 0;
            }
        }
        return decoderAbilityLevel;
    }

    // ---- client facts and connection switches ----
    public static int launchCount;
    public String devId = "";
    public String mac = "";
    public String ip = "";
    public String localIp = "";
    public String userIp = "";
    public String clientSelfAddress = "";
    public String deviceMark = "";
    public String sdkVersion = "";
    public String sdkLiteVersion = "";
    public int sdkBuildNo;
    public boolean clientSupportHevc;
    public int clientDecodeType;
    public int codecType;
    public int withHWCursor;
    public int lsVersion;
    public int directDownloadMode;
    public boolean physicalInputDeviceDisable;

    /**
     * The id the BE gave this device, else the device identity the session uses.
     */
    public String getDevId() {
        // TextUtils.isEmpty treats null and "" alike, so both fall back to resolveDeviceIdentity;
        // that fallback is computed on each call and never stored into devId.
        return TextUtils.isEmpty(devId) ? resolveDeviceIdentity() : devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setLiteVersion(String liteVersion) {
        this.sdkLiteVersion = liteVersion;
    }

    public void setVersionName(String versionName) {
        this.version = versionName;
    }

    public void setDirectDownloadMode(int directDownloadMode) {
        this.directDownloadMode = directDownloadMode;
    }

    public void setPhysicalInputDeviceDisable(boolean disable) {
        this.physicalInputDeviceDisable = disable;
    }

    public boolean isPhysicalInputDeviceDisable() {
        return physicalInputDeviceDisable;
    }

    public void setLsVersion(int lsVersion) {
        this.lsVersion = lsVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }


    public int recvDownloadDirChange;

    public int getRecvDownloadDirChange() {
        return recvDownloadDirChange;
    }


    // ---- connection facts read by the player and reports ----
    public String terminalIp = "";
    public String publicIp = "";
    public int connectMode;
    public int connectionConfig;
    /**
     * These flags are volatile because they are written and read on different threads; each write
     * is seen by other threads without a lock, but a check that reads two flags is not atomic.
     */
    private volatile boolean disconnected;
    private volatile boolean gamePadExited;
    private volatile boolean reportDisabled;
    private volatile boolean paused;
    private volatile boolean surfaceDestroyed;

    public boolean isDisconnected() {
        return disconnected;
    }

    public boolean isGamePadExited() {
        return gamePadExited;
    }

    public boolean isReportDisabled() {
        return reportDisabled;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Rendering waits while the surface is gone.
     */
    public boolean isRenderBlocked() {
        // Only surfaceDestroyed decides this; paused and the other flags do not block rendering
        // here.
        return surfaceDestroyed;
    }

    public void setSurfaceDestroyed(boolean surfaceDestroyed) {
        this.surfaceDestroyed = surfaceDestroyed;
    }
}
