/*
 * Implements the ILightPlay API as one shared facade and also receives the video-decode and
 * decoded-audio callbacks of VRtcContext once it registers itself there. Most methods either write
 * a value into DataCenter's shared state (settings, play session, stream state, monitor,
 * connection info), or build a packet with PacketCreator and send it over PlayerControl's
 * connection, or do both, often sending only while GameFlowManager reports a game in play. A
 * session runs through init, which resets DataCenter and starts the helper singletons, then
 * prepare and startPlay, which post FlowStageEvents on the event bus, and ends in release and
 * finalDestroy, which stop and release those helpers in a fixed order. The isReleased flag links
 * init and finalDestroy, so an init that arrives while a session is still alive first destroys
 * that session.
 */
package com.draletro.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.zennorio.lpmessage.LPMessageSDK;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.nano.MessageNano;
import com.draletro.adapter.contract.RtcConfig;
import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.adapter.xrtc.base.datachannel.DataChannelManager;
import com.draletro.component.manager.ComponentManager;
import com.draletro.core.api.AddressConfig;
import com.draletro.core.api.BitrateAdjustMode;
import com.draletro.core.api.EScreenMode;
import com.draletro.core.api.ILightPlay;
import com.draletro.core.api.InnerFactory;
import com.draletro.core.api.InputEntity;
import com.draletro.core.api.ReportParams;
import com.draletro.core.capture.CameraCapturerManager;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.common.log.LocalLogUploader;
import com.draletro.core.common.log.OssLogUploader;
import com.draletro.core.common.log.TimelineLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.log.logger.LogAdapter;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.common.upload.IUploadListener;
import com.draletro.core.controlstreamer.ControlStreamerManager;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.AvcConnHandle;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.DevMode;
import com.draletro.core.datacenter.GlobalData;
import com.draletro.core.datacenter.PlaySessionData;
import com.draletro.core.datacenter.StreamState;
import com.draletro.core.datacenter.entity.AreaAccessInfo;
import com.draletro.core.datacenter.entity.ScanCodeEntity;
import com.draletro.core.datareport.appreport.AppReportManager;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.netwrokreport.NetworkReporter;
import com.draletro.core.datareport.netwrokreport.NetworkDelayReporter;
import com.draletro.core.datareport.netwrokreport.RenderStuckReporter;
import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.core.debug.DebugBridge;
import com.draletro.core.debug.DirectLink;
import com.draletro.core.dns.CommonDns;
import com.draletro.core.dns.DnsService;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.FlowStageEvent;
import com.draletro.core.eventsystem.ResumeEvent;
import com.draletro.core.exception.CrashHandler;
import com.draletro.core.exception.ExceptionReporter;
import com.draletro.core.exception.NativeCrashReporter;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.LightPermissionManager;
import com.draletro.core.helper.LightTimeoutHelper;
import com.draletro.core.helper.MessageBuilder;
import com.draletro.core.helper.NetworkStatusHelper;
import com.draletro.core.helper.OrientationHelper;
import com.draletro.core.helper.ParamChecker;
import com.draletro.core.helper.RotationManager;
import com.draletro.core.helper.SensorHelper;
import com.draletro.core.helper.StartOverTimer;
import com.draletro.core.helper.StatsReportHelper;
import com.draletro.core.inner.LocationHelper;
import com.draletro.core.inner.RemoteTaskHandle;
import com.draletro.core.iptv.IptvDnsCache;
import com.draletro.core.manager.ResourceManager;
import com.draletro.core.manager.UserEventStatsManager;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.network.NetworkApi;
import com.draletro.core.network.api.NetworkError;
import com.draletro.core.network.api.NetworkSessionHelper;
import com.draletro.core.receiver.LightPlayToolReceiver;
import com.draletro.core.receiver.ReceiverSettingData;
import com.draletro.core.record.AudioRecordHelper;
import com.draletro.core.reflect.ReflectHelper;
import com.draletro.core.utils.CloudDataHelper;
import com.draletro.core.utils.SignUtils;
import com.draletro.core.utils.SystemUtils;
import com.draletro.lpestimate.network.speed_adjuster.SpeedAdjusterHelper;
import com.draletro.play.api.ActionType;
import com.draletro.play.api.AreaSpecInfo;
import com.draletro.play.api.BaseCallBack;
import com.draletro.play.api.DevType;
import com.draletro.play.api.DeviceKeyMapper;
import com.draletro.play.api.EDataScene;
import com.draletro.play.api.FileTransferAction;
import com.draletro.play.api.GameAction;
import com.draletro.play.api.GameType;
import com.draletro.play.api.LPEnv;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.NetworkPriority;
import com.draletro.play.api.OnAsyncTaskCallback;
import com.draletro.play.api.OnAudioDataListener;
import com.draletro.play.api.OnAudioListener;
import com.draletro.play.api.OnCatonListener;
import com.draletro.play.api.OnChangeResolutionCallBack;
import com.draletro.play.api.OnCloudTaskListener;
import com.draletro.play.api.OnControlVPadCallBack;
import com.draletro.play.api.OnFileDataCallBack;
import com.draletro.play.api.OnForceQuitListener;
import com.draletro.play.api.OnFrameCaptureCallback;
import com.draletro.play.api.OnFrameInfoListener;
import com.draletro.play.api.OnFrameRenderedListener;
import com.draletro.play.api.OnGameDataListener;
import com.draletro.play.api.OnGamePadDataListener;
import com.draletro.play.api.OnInputControllerListener;
import com.draletro.play.api.OnLocationListener;
import com.draletro.play.api.OnLogUploadListener;
import com.draletro.play.api.OnPermissionListener;
import com.draletro.play.api.OnPlayErrorListener;
import com.draletro.play.api.OnPlayNetStatusListener;
import com.draletro.play.api.OnPlayPreparedListener;
import com.draletro.play.api.OnPlayReleasedListener;
import com.draletro.play.api.OnPlayStatusExListener;
import com.draletro.play.api.OnPlayStatusListener;
import com.draletro.play.api.OnPlayStreamDataListener;
import com.draletro.play.api.OnPlayStreamParamsListener;
import com.draletro.play.api.OnRestartGameCallBack;
import com.draletro.play.api.OnResultCallBack;
import com.draletro.play.api.OnScreenshotCallBack;
import com.draletro.play.api.OnSensorListener;
import com.draletro.play.api.OnStatsReportListener;
import com.draletro.play.api.OnUserResouceInfoCallBack;
import com.draletro.play.api.OnVibrateDataListener;
import com.draletro.play.api.OnWebAddressCallBack;
import com.draletro.play.api.PlayBitRate;
import com.draletro.play.api.PlayFrameRate;
import com.draletro.play.api.PlayMode;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.api.PlayQualityLevel;
import com.draletro.play.api.PlayStreamFitType;
import com.draletro.play.api.VideoCodecDecodeStatus;
import com.draletro.play.api.VideoCodecType;
import com.draletro.play.api.VideoColorSpace;
import com.draletro.play.api.network.IDownloadLimitListener;
import com.draletro.play.areaping_socket.AreaActualSocketPing;
import com.draletro.play.areaping_socket.AreaRttSocketPing;
import com.draletro.play.areaping_socket.MultiAreaPingManager;
import com.draletro.play.binding.audio.LightAudioManager;
import com.draletro.play.binding.input.InputBindingManager;
import com.draletro.play.binding.input.InputDeviceManager;
import com.draletro.play.binding.input.InputVibrator;
import com.draletro.play.binding.monitor.MonitorHelper;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.video.VideoRenderHelper;
import com.draletro.play.binding.video.ViewManager;
import com.draletro.play.compatible.CompatibleManager;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.manager.PlayStateManager;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.BitmapCapture;
import com.draletro.play.utils.BundleUtil;
import com.draletro.play.utils.HttpCallback;
import com.draletro.play.utils.HttpClient;
import com.draletro.play.utils.HttpEventListener;
import com.draletro.play.utils.NetWorkUtils;
import com.draletro.play.utils.SessionOptionHelper;
import com.draletro.play.utils.StartupTimer;
import com.draletro.play.utils.YuvUtils;
import com.draletro.player.PlayerControl;
import com.pb.nano.Zennorio;

import io.welvilio.RtcNetworkPriority;
import io.welvilio.VRtcContext;
import io.welvilio.VideoCodecMimeType;
import io.welvilio.VideoCodecStatus;
import io.welvilio.VideoFrame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager implements ILightPlay, VRtcContext.OnVideoCodecCallBack, VRtcContext.OnAudioDataCallBack {
    private static String TAG = "SDKManager";
    /**
     * Created lazily by getInstance, and passed to ComponentManager by attachRenderView as the API
     * object that components are applied to.
     */
    private static SDKManager smInstance;
    // time of the last onStop, reported on the following onResume
    long stopTime;
    /**
     * Starts true so the first init has nothing to destroy; init sets it false, and finalDestroy
     * sets it true near its end. Because finalDestroy returns at once while the flag is true, a
     * second release or destroy call does nothing.
     */
    boolean isReleased = true;

    /**
     * Only writes the class name of the event bus Subscribe annotation to the log; all real setup
     * is done by init, not here.
     */
    public SDKManager() {
        VIULogger.d(TAG, Subscribe.class.getName());
    }

    /**
     * Matches constants by ordinal, so the result is the NetworkPriority declared at the same
     * position as the RtcNetworkPriority value. For example, the RTC constant with ordinal 1 maps
     * to the NetworkPriority with ordinal 1. When no constant sits at that position, Normal is
     * returned. Both enums must therefore keep their constants in the same order.
     */
    private static final NetworkPriority toNetworkPriority(RtcNetworkPriority priority) {
        NetworkPriority[] priorities = NetworkPriority.values();
        for (int index = 0; index < priorities.length; index++) {
            if (priorities[index].ordinal() == priority.ordinal()) {
                return priorities[index];
            }
        }
        return NetworkPriority.Normal;
    }

    /**
     * Finds the VideoCodecType whose mimeType() result matches the RTC mime type, comparing with
     * the == operator. When none matches it returns null, and decodeInit passes that null on to
     * the app listener.
     */
    private VideoCodecType toVideoCodecType(VideoCodecMimeType mimeType) {
        VideoCodecType[] types = VideoCodecType.values();
        for (int index = 0; index < types.length; index++) {
            if (types[index].mimeType() == mimeType.mimeType()) {
                return types[index];
            }
        }
        return null;
    }

    /**
     * Reverse of toNetworkPriority: maps by ordinal position and falls back to
     * RtcNetworkPriority.Normal when no constant has that ordinal. setNetworkPriority uses it
     * before handing the value to VRtcContext.
     */
    private static final RtcNetworkPriority toRtcNetworkPriority(NetworkPriority priority) {
        RtcNetworkPriority[] priorities = RtcNetworkPriority.values();
        for (int index = 0; index < priorities.length; index++) {
            if (priorities[index].ordinal() == priority.ordinal()) {
                return priorities[index];
            }
        }
        return RtcNetworkPriority.Normal;
    }

    /**
     * Maps the app listener's decode status to the RTC status with the same getNumber() value.
     * Both a null input and an unmatched number give null, which decodeFrame then returns to the
     * RTC layer.
     */
    private VideoCodecStatus toVideoCodecStatus(VideoCodecDecodeStatus status) {
        if (status == null) {
            return null;
        }
        VideoCodecStatus[] statuses = VideoCodecStatus.values();
        for (int index = 0; index < statuses.length; index++) {
            if (statuses[index].getNumber() == status.getNumber()) {
                return statuses[index];
            }
        }
        return null;
    }

    /**
     * Fills the play session for a direct game without any server-side preparation. The game id
     * serves as game id and user game id, uuid and flowSessionId are copied from settings, and the
     * monitor's started flag is cleared. Called by startPlay(ip, appId) and by startPlay(view,
     * activity) when DirectLink is enabled.
     */
    private void setupDirectGame(int gameId) {
        // For gameId 12 the path ends in the folder 12 under gamelist, with a file named 12.bat
        // inside it. The backslashes in the literal give a Windows-style path.
        String gamePath = "D:\\lightstreamer\\var\\gamelist\\" + gameId + "\\" + gameId + ".bat";
        DataCenter.getInstance().getLsSession().setGamePath(gamePath);
        DataCenter.getInstance().getLsSession().setGameId(gameId);
        DataCenter.getInstance().getLsSession().setUid(DataCenter.getInstance().getSettings().uuid);
        DataCenter.getInstance().getLsSession().setUGameId(gameId);
        DataCenter.getInstance().getSettings().setAppToken(DataCenter.getInstance().getSettings().appToken);
        DataCenter.getInstance().getMonitor().setStarted(false);
        DataCenter.getInstance().getLsSession().setFlowSessionId(DataCenter.getInstance().getSettings().flowSessionId);
    }

    /**
     * All public init overloads end here, filling any parameters they lack with empty strings,
     * zeros, false or null. The steps reset the previous session's state first, then load
     * settings, then start the helpers that read those settings. The method holds the same monitor
     * as finalDestroy and the other synchronized API methods, so an init cannot interleave with a
     * destroy.
     */
    private synchronized void init(Context context, String appId, String accessKey, String bizId, String sign,
            long timestamp, String nonce, String uuid, String appToken, String appUserId, boolean isPhone,
            String liteVer, boolean callOnNew, String ticketKey, String ticketValue, long ticketTime,
            boolean withTicket, String accessKeySecret, String sdkFlowId, String udid, String oaid) {
        // The application context is stored first because helpers started later read it back from
        // GlobalData, for example NativeCrashReporter further down and DnsService during destroy.
        GlobalData.setAppContext(context.getApplicationContext());
        ReceiverSettingData.getInstance().restoreLogFlags();
        StartupTimer.getInstance().start(System.currentTimeMillis());
        // A session that was never released is torn down here. The report explains why, and
        // keepLogger is passed as true so the logger survives the teardown and can record this new
        // init.
        if (!isReleased) {
            Log.d(TAG, "initImpl finalDestroy");
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_INIT_WAITING_LASTGAME_RELEASED,
                    "instance is running, pls call release before init");
            finalDestroy(true, ReportCode.NONE, true);
        }
        // Must come after the forced finalDestroy, because finalDestroy sets the flag back to true
        // at its end.
        isReleased = false;
        LightPlayToolReceiver.registerToolReceiver(context.getApplicationContext());
        // Cleared so that the first onResume of the new session does not report a stop time left
        // over from the previous one.
        stopTime = 0L;
        // Discards all data of the previous session; every DataCenter.getInstance() call below
        // works on the new instance.
        DataCenter.release();
        DataCenter.getInstance().getLsSession().getFlowId();
        NetApiConfig.getInstance().reset();
        CrashHandler.getInstance().init(context);
        // The logger is set up from the log path held in the connection info of the new
        // DataCenter.
        VIULogger.init(DataCenter.getInstance().getConnectionInfo().logPath);
        StartOverTimer.getInstance().startInitAsync();
        DirectLink.reset();
        RtcConfig.loadRtcClass();
        // Settings must be filled before the host key and extra host are copied into NetApiConfig
        // and before CompatibleManager reads the host key further down.
        DataCenter.getInstance().getSettings().init(context, appId, accessKey, bizId, sign, timestamp, nonce,
                uuid, appToken, isPhone, accessKeySecret, udid, oaid);
        DataCenter.getInstance().getSettings().setTicket(ticketKey, ticketValue, ticketTime, callOnNew, withTicket);
        // Sensors are skipped when isMigu is true. finalDestroy checks the same condition before
        // unregistering them, so the two stay paired.
        if (!NetApiConfig.getInstance().isMigu()) {
            SensorHelper.getInstance().init(context);
        }
        DataCenter.getInstance().getSettings().setAppUserId(appUserId);
        DataCenter.getInstance().getLsSession().setSessionKey(sdkFlowId);
        DataCenter.getInstance().getConnectionInfo().init(context);
        String liteVersion;
        // An empty or null liteVer falls back to InnerFactory.getLiteVersion(). The chosen value
        // is stored both as the lite version and as the version name.
        if (TextUtils.isEmpty(liteVer)) {
            liteVersion = InnerFactory.getLiteVersion();
        } else {
            liteVersion = liteVer;
        }
        DataCenter.getInstance().getConnectionInfo().setLiteVersion(liteVersion);
        DataCenter.getInstance().getConnectionInfo().setVersionName(liteVersion);
        DataCenter.getInstance().getStreamState().initDefaults();
        DataCenter.getInstance().getDebugSettings().initStartTime = System.currentTimeMillis();
        DnsService.getInstance(context).init();
        InputVibrator.getInstance().init(context);
        NetApiConfig.getInstance().setHostKey(DataCenter.getInstance().getSettings().hostKey);
        NetApiConfig.getInstance().setExtraHost(DataCenter.getInstance().getSettings().extraHost);
        AppReportManager.getInstance().init();
        StreamFactory.init();
        NetworkReporter.createInstance();
        RenderStuckReporter.createInstance();
        CompatibleManager.getInstance().init(DataCenter.getInstance().getSettings().hostKey);
        NetworkStatusHelper.getInstance().registerReceiver(DataCenter.getInstance().getSettings().appContext);
        NetworkManager.getInstance().init();
        // Hook for extra setup; it is empty in this class and runs after the network manager
        // starts and before the init timeout is armed.
        onInitExtra();
        // Starts the init timeout. finalDestroy cancels it through
        // LightTimeoutHelper.cancelTimeout().
        LightTimeoutHelper.startTimeout();
        TimelineLogger.reset();
        OrientationHelper.startOrientationListener();
        // Non-empty values of accessKeySecret and appToken are logged as three asterisks. Empty or
        // null values are logged as they are, and sign and nonce are always logged in plain form.
        VIULogger.water(VIULogger.WATER, TAG,
                "API-> init "
                + String.format("sdk init: appID:%s,accessKey:%s,aks:%s,bizId:%s,uuid:%s,appToken:%s,isPhone:%b,sign:%s,timestamp:%d,nonce:%s",
                appId, accessKey, TextUtils.isEmpty(accessKeySecret) ? accessKeySecret : "***", bizId, uuid,
                TextUtils.isEmpty(appToken) ? appToken : "***", Boolean.valueOf(isPhone), sign,
                Long.valueOf(timestamp), nonce) + ",mac:" + DataCenter.getInstance().getConnectionInfo().mac
                + ",localIP:" + DataCenter.getInstance().getConnectionInfo().localIp + ",version:"
                + DataCenter.getInstance().getConnectionInfo().getFullVersion() + ",ClientSupportHevc:"
                + DataCenter.getInstance().getConnectionInfo().clientSupportHevc);
        CloudConfigCenter.getInstance().init(context);
        StreamMonitor.getInstance().init(context);
        QualityReportManager.getInstance().init();
        StatsReportHelper.getInstance().start();
        BitmapCapture.getInstance().init();
        SessionOptionHelper.getInstance().reset();
        ViewManager.getInstance().init(context);
        LocationHelper.getInstance().init(context);
        CameraCapturerManager.getInstance().setContext(context);
        IptvDnsCache.getInstance().reset();
        ReceiverSettingData.getInstance().loadSettingsAsync();
        NativeCrashReporter.getInstance().init(GlobalData.getAppContext());
        GameFlowManager.getInstance().init();
        // The init-start report is posted only after all helpers are running, so the report
        // dispatcher started above can handle it.
        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_INIT_START);
        UserEventStatsManager.getInstance().start();
        // Marks the end of init on the startup timer started at the top of this method.
        StartupTimer.getInstance().setInitEnd(System.currentTimeMillis());
        SpeedAdjusterHelper.getInstance().refreshStrategy();
    }

    /**
     * Tears down the session in a fixed order: it stops rendering, audio and reporting, releases
     * the server-side area when asked, then resets or releases each helper singleton, and last
     * detaches the network layer. quitServer decides whether the server is told to release the
     * area and end the game. code drives the launch-failed reports and is handed to the release
     * listeners. keepLogger keeps VIULogger alive, which init relies on.
     */
    private synchronized void finalDestroy(boolean quitServer, ReportCode code, boolean keepLogger) {
        // Makes destroy idempotent: after a completed destroy, and before the first init, the flag
        // is true and nothing happens.
        if (isReleased) {
            return;
        }
        // The server-side session is kept when the settings ask to keep the server or when a
        // session timeout option has been set through SessionOptionHelper, whatever the caller
        // passed.
        if (DataCenter.getInstance().getSettings().isKeepServer() || SessionOptionHelper.getInstance().hasTimeout()) {
            quitServer = false;
        }
        VIULogger.water(VIULogger.WATER, TAG, "API-> finalDestroy,  quitServer: " + quitServer);
        OrientationHelper.stopOrientationListener();
        QualityReportManager.getInstance().stop();
        QualityReportManager.getInstance().release();
        VideoRenderHelper.getInstance().release();
        AudioRecordHelper.getInstance().stopRecord();
        // releaseArea runs before PlayerControl is stopped and reset, because it may still call
        // PlayerControl.quitGame on the running player.
        if (quitServer) {
            releaseArea();
        }
        // Resets the packet sequence counter so the next session's control packets start their
        // count again.
        PacketCreator.resetSequence();
        PlayerControl.getInstance().stop();
        DataChannelManager.getInstance().close();
        // Disconnects the message SDK, fetched with the app context and an empty string.
        LPMessageSDK.getInstance(DataCenter.getInstance().getSettings().appContext, "").lpDisconnect();
        if (!NetApiConfig.getInstance().isMigu()) {
            SensorHelper.getInstance().unregisterAll();
        }
        AppReportDispatcher.getInstance().stop();
        // A launch-failed report is posted when the launch never succeeded and the given code
        // counts as an error.
        if (!DataCenter.getInstance().getMonitor().launchSucceeded && code.isInError()) {
            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_APP_LAUNCH_FAILED);
        }
        ViewManager.getInstance().stopGame();
        DataCenter.getInstance().getMonitor().reset();
        TimeoutManager.getInstance().clearTimers();
        NetworkStatusHelper.getInstance().unregisterReceiver();
        CloudConfigCenter.getInstance().reset();
        CloudDataHelper.reset();
        PlayerControl.getInstance().releaseResources();
        PlayStateManager.getInstance().reset();
        // The exit-game command is sent only when a direct link is not in use and the server is to
        // be left.
        if (!DirectLink.getDirectEnabled() && quitServer) {
            sendReleaseCommand();
        }
        NetworkManager.getInstance().cancelAll();
        ControlStreamerManager.getInstance().reset();
        RotationManager.getInstance().reset();
        PlayerControl.getInstance().reset();
        InputBindingManager.getInstance().clear();
        AppReportDispatcher.getInstance().clearReports();
        onReleaseExtra();
        LightTimeoutHelper.cancelTimeout();
        LightPlayToolReceiver.unregisterToolReceiver();
        RenderStuckReporter.releaseInstance();
        NetworkDelayReporter.releaseInstance();
        ResourceManager.release();
        PlayerControl.releaseInstance();
        NetworkStatusHelper.releaseInstance();
        NetworkReporter.releaseInstance();
        EventBusManager.releaseInstance();
        GameFlowManager.release();
        StatsReportHelper.getInstance().stop();
        StatsReportHelper.reset();
        MultiAreaPingManager.getInstance().onStop();
        AreaRttSocketPing.getInstance().onStop();
        AreaActualSocketPing.getInstance().onStop();
        StreamMonitor.getInstance().stop();
        VRtcContext.clear();
        BitmapCapture.getInstance().release();
        SessionOptionHelper.getInstance().release();
        InputDeviceManager.getInstance().release();
        BitmapCapture.getInstance().release();
        LocationHelper.getInstance().stop();
        // The listener helper is fetched before its instance is released, so notifyListeners at
        // the end can still reach the listeners the app registered.
        APPListenerHelper instance = APPListenerHelper.getInstance();
        APPListenerHelper.releaseInstance();
        MonitorHelper.release();
        CrashHandler.getInstance().restore();
        ExceptionReporter.release();
        CameraCapturerManager.getInstance().release();
        DnsService.getInstance(GlobalData.getAppContext()).release();
        NativeCrashReporter.getInstance().release();
        // This report also requires a non-null code and that the flow never reached the
        // directScanCode state.
        if (code != null && !GameFlowManager.getInstance().hasVisited(GameStatus.directScanCode)
                && !DataCenter.getInstance().getMonitor().launchSucceeded && code.isInError()) {
            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_APP_LAUNCH_FAILED);
        }
        ComponentManager.getInstance().release();
        ReflectHelper.getInstance().release();
        LightPermissionManager.release();
        UserEventStatsManager.getInstance().stop();
        SpeedAdjusterHelper.getInstance().release();
        // This session's network layer is detached last, so an init that follows gets a fresh one,
        // and torn down on the main thread 200 ms later, after this method has already returned.
        final NetworkApi network = NetworkManager.detach();
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                network.unInit();
            }
        }, 200);
        // Set before the listeners are notified, so a listener that calls init from its callback
        // does not trigger a nested destroy.
        isReleased = true;
        // Release listeners receive the helper captured earlier and the code that ended the
        // session.
        AppReportDispatcher.getInstance().notifyListeners(instance, code);
        // Only the public two-argument finalDestroy passes false here. The forced destroy inside
        // init passes true so that logging continues.
        if (!keepLogger) {
            VIULogger.release();
        }
    }

    /**
     * Sends the exit-game protobuf for the current game id under a new request id with command
     * type 9. The callback is null, so no reply is handled.
     */
    private void sendReleaseCommand() {
        String requestId = NetworkSessionHelper.newRequestId();
        Zennorio.CGMessage message = MessageBuilder.buildExitGameMessage(requestId,
                DataCenter.getInstance().getLsSession().getGameId());
        NetworkManager.getInstance().sendMessage(requestId, 9, MessageNano.toByteArray(message), null);
    }

    /**
     * Creates the instance on the first call and logs that; every later call returns the same
     * object.
     */
    public static SDKManager getInstance() {
        if (smInstance == null) {
            VIULogger.water(VIULogger.WATER, TAG, "API-> createInstance");
            smInstance = new SDKManager();
        }
        return smInstance;
    }

    /**
     * Ends the game on the server in two independent steps. If the flow started the servers and
     * PlayerControl exists, the player quits the game. If the flow reached area preparation, a
     * release request is posted to the release URL. Results of the request only produce reports;
     * nothing is returned to the caller.
     */
    void releaseArea() {
        if (GameFlowManager.getInstance().hasVisited(GameStatus.startGsmAndLs) && PlayerControl.isCreated()) {
            PlayerControl.getInstance().quitGame();
        }
        if (GameFlowManager.getInstance().hasVisited(GameStatus.prepareArea)) {
            // Without an address bean from the cloud config there is no release to send, so the
            // HTTP step is skipped.
            if (CloudConfigCenter.getInstance().getAddressBean() == null) {
                return;
            }
            JSONObject body = new JSONObject();
            try {
                body.put("uuid", DataCenter.getInstance().getSettings().nUuid);
                body.put("ugid", DataCenter.getInstance().getLsSession().getGameId());
                body.put("utoken", DataCenter.getInstance().getSettings().appToken);
                body.put("flow_id", DataCenter.getInstance().getLsSession().getFlowId());
                body.put("dev_id", DataCenter.getInstance().getConnectionInfo().getDevId());
                body.put("session_id", DataCenter.getInstance().getSettings().sessionId);
                // The body identifies the session by uuid, game id, token, flow id, device id and
                // session id, with type fixed at 0.
                body.put("type", 0);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            String releaseUrl = NetApiConfig.getInstance().getReleaseUrl();
            // For unionV3 a signed query built from the sign params, the JSON body, the second
            // access secret and the release path is appended after a question mark. If signing
            // throws, the URL stays unsigned.
            if (NetApiConfig.getInstance().usesUnionV3()) {
                Map signParams = NetApiConfig.getInstance().buildSignParams();
                try {
                    String accessSecret = NetApiConfig.getInstance().getAccessSecret2();
                    releaseUrl = releaseUrl + "?" + SignUtils.buildSignedQuery(signParams, body.toString(),
                            accessSecret, NetApiConfig.getInstance().getReleasePath());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            VIULogger.water(VIULogger.SERVER, TAG, "releaseUrl: " + releaseUrl);
            // The request goes out asynchronously through the CommonDns resolver, so finalDestroy
            // does not wait for it.
            new HttpClient.HttpRequestBuilder().setDns(new CommonDns()).build()
                    .postAsync(releaseUrl, body.toString(), new HttpCallback() {
                @Override
                public HttpEventListener getEventListener() {
                    // No event listener is attached to this request.
                    return null;
                }

                @Override
                public void onFailure(int retCode, String message) {
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RELEASE_AREA_FAIL,
                            "retCode:" + retCode + ",Msg:" + message);
                }

                @Override
                public void onSuccess(String response, long costTime) {
                    Gson gson = new Gson();
                    try {
                        AreaAccessInfo info = (AreaAccessInfo) gson.fromJson(response,
                                new TypeToken<AreaAccessInfo>() {}.getType());
                        // A parsed response with a non-zero ret code is reported under the
                        // ReportCode that getEnum derives from that code. A null body, a missing
                        // ret or a code of 0 counts as success and is reported with the request
                        // cost time.
                        if (info != null && info.getRet() != null && info.getRet().getCode() != 0) {
                            AppReportDispatcher.getInstance().postReport(ReportCode.getEnum(info.getRet().getCode(), 0,
                                    false, "释放区域失败"), response);
                        } else {
                            AppReportDispatcher.getInstance().postReportWithValues(
                                    ReportCode.CODE_RELEASE_AREA_SUCCESS, response, 0, 0, "", costTime);
                        }
                    } catch (Exception exception) {
                        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RELEASE_AREA_FAIL,
                                exception.getMessage() + "," + response);
                    }
                }
            });
        }
    }

    /**
     * Binds the render view and activity to ViewManager, then rebuilds the component set:
     * ComponentManager is reset, bound to the activity, and given this shared instance.
     */
    public void attachRenderView(LightPlayView view, Activity activity) {
        ViewManager.getInstance().setTargetContainer(view, activity);
        ComponentManager.getInstance().reset();
        ComponentManager.getInstance().with(activity);
        ComponentManager.getInstance().onApply(smInstance);
    }

    /**
     * The ip is only logged. appId becomes the game id through setupDirectGame, and then the
     * normal startPlay path runs.
     */
    public synchronized void startPlay(String ip, int appId, LightPlayView view, Activity activity) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> startPlay " + String.format("ip:%s,appId:%d", ip, Integer.valueOf(appId)));
        setupDirectGame(appId);
        startPlay(view, activity);
    }

    /**
     * Public entry that always releases the logger at the end of the teardown.
     */
    public synchronized void finalDestroy(boolean quitServer, ReportCode code) {
        finalDestroy(quitServer, code, false);
    }

    /**
     * Fails at once through the callback while no game is playing; otherwise the pad allocation is
     * left to InputBindingManager.
     */
    @Override
    public void allocateControlVPad(OnControlVPadCallBack callBack, int padId) {
        if (!GameFlowManager.getInstance().isPlaying()) {
            callBack.onFailed("game is not running");
            return;
        }
        InputBindingManager.getInstance().allocateControlVPad(callBack, padId);
    }

    /**
     * A null context throws IllegalArgumentException before anything is logged or uploaded.
     */
    @Override
    public void asyncUploadLog(Context context, OnLogUploadListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("SDKManager.asyncUploadLog() context is null");
        }
        VIULogger.water(VIULogger.WATER, TAG, "API-> asyncUploadLog");
        OssLogUploader.uploadLogs(context, listener);
    }

    /**
     * Posting the PREPARE stage is what moves the game flow forward; prepare calls this only after
     * every check has passed.
     */
    void postPrepareEvent() {
        EventBusManager.getInstance().post(new FlowStageEvent(FlowStageEvent.Stage.PREPARE));
    }

    @Override
    public void captureFrame(OnFrameCaptureCallback callback) {
        BitmapCapture.getInstance().captureFrame(callback);
    }

    @Override
    public void closeSensor(int sensorType) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> closeSensor() sensorType: " + sensorType);
        SensorHelper.getInstance().unregisterSensor(sensorType);
    }

    @Override
    public synchronized Object debug_get(String key) {
        return DebugBridge.getValue(key);
    }

    @Override
    public synchronized boolean debug_set(String key, Object value1, Object value2, Object value3, Object value4) {
        return DebugBridge.handleCommand(key, value1, value2, value3, value4);
    }

    /**
     * Called by VRtcContext once this object is registered as its video decode listener by
     * startPlay() or setOnStreamDataListener with a scene. Returns null when no stream data
     * listener is set, and otherwise the app listener's status mapped back to the RTC status.
     */
    @Override
    public VideoCodecStatus decodeFrame(ByteBuffer buffer, int size, int width, int height) {
        OnPlayStreamDataListener streamDataListener = APPListenerHelper.getInstance().getStreamDataListener();
        if (streamDataListener != null) {
            return toVideoCodecStatus(streamDataListener.decodeFrame(buffer, size, width, height));
        }
        return null;
    }

    /**
     * The decoder set-up is forwarded to the app listener, with the mime type translated to
     * VideoCodecType, which may be null.
     */
    @Override
    public void decodeInit(int width, int height, VideoCodecMimeType mimeType) {
        OnPlayStreamDataListener streamDataListener = APPListenerHelper.getInstance().getStreamDataListener();
        if (streamDataListener != null) {
            streamDataListener.decodeInit(width, height, toVideoCodecType(mimeType));
        }
    }

    @Override
    public void disableAllInputCmd(boolean disable) {
        DataCenter.getInstance().getSettings().setDisableAllInputCmd(disable);
    }

    /**
     * Sets the flag both in settings and in VRtcContext. Nothing in this class sets either back to
     * false.
     */
    @Override
    public void disableDecodeFlow() {
        DataCenter.getInstance().getSettings().setDisableDecodeFlow(true);
        VRtcContext.setDisableDecode(true);
    }

    @Override
    public void disableInputMouseAndKeyBoard(boolean disable) {
        DataCenter.getInstance().getSettings().setDisableInputDevices(disable);
    }

    @Override
    public void enableAutoRequestPermission(boolean enable) {
        DataCenter.getInstance().getSettings().setAutoRequestPermission(enable);
    }

    /**
     * The setting is always stored. The packet is sent only while playing and carries the inverse
     * flag: enable true sends 0 and enable false sends 1.
     */
    @Override
    public void enableNativeIME(boolean enable) {
        DataCenter.getInstance().getSettings().setEnableNativeIme(enable);
        if (GameFlowManager.getInstance().isPlaying()) {
            VIULogger.water(VIULogger.WATER, TAG, "send createChangeImeData ,enableNativeIME : " + enable);
            byte[] data = PacketCreator.createInputState((byte) (!enable ? 1 : 0));
            PlayerControl.getInstance().getConnection().sendControlPacket(data);
        }
    }

    @Override
    public void enableVfr(boolean enable) {
        DataCenter.getInstance().getSettings().setEnableVfr(enable);
    }

    /**
     * Extension hook called near the end of init; empty here.
     */
    void onInitExtra() {}

    /**
     * Dispatches remote task type 3 with an empty file name and the given type.
     */
    @Override
    public void fileExplorer(int type) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> fileExplorer");
        RemoteTaskHandle.dispatch(3, "", type);
    }

    /**
     * Accepts the flag but does nothing with it.
     */
    @Override
    public void forceH265(boolean force) {}

    /**
     * True while the game flow is in its none state, which is before a session starts. release and
     * isPlaying use it.
     */
    boolean isGameNone() {
        return GameFlowManager.getInstance().isInState(GameStatus.none);
    }

    @Override
    public List<InputEntity> getAllInputDeviceInfo() {
        return InputBindingManager.getInstance().getControllerEntities();
    }

    @Override
    public void getAllUserResourceInfo(OnUserResouceInfoCallBack callBack) {
        InputBindingManager.getInstance().requestUserResourceInfo(callBack);
    }

    /**
     * Returns the PlayBitRate whose ordinal equals the stored bitRateLevel. A level set through
     * setBitRateLevel with a number outside the enum's range, for example one larger than its last
     * ordinal, makes this return MIDDLE.
     */
    @Override
    public synchronized PlayBitRate getBitRate() {
        PlayBitRate[] rates = PlayBitRate.values();
        for (int index = 0; index < rates.length; index++) {
            if (rates[index].ordinal() == DataCenter.getInstance().getStreamState().bitRateLevel) {
                return rates[index];
            }
        }
        return PlayBitRate.MIDDLE;
    }

    @Override
    public int getBitRateKbps() {
        return DataCenter.getInstance().getStreamState().bitrateKbps;
    }

    @Override
    public BitrateAdjustMode getBitrateAdjustMode() {
        return DataCenter.getInstance().getSettings().getBitrateAdjustMode();
    }

    @Override
    public synchronized String getChargeId() {
        return DataCenter.getInstance().getLsSession().chargeId;
    }

    /**
     * Builds a new Bundle with the client's ISP, city, country, province and address from
     * settings; values may be null if they were never filled.
     */
    @Override
    public Bundle getClientAreaInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("client_isp", DataCenter.getInstance().getSettings().clientIsp);
        bundle.putString("client_city", DataCenter.getInstance().getSettings().clientCity);
        bundle.putString("client_country", DataCenter.getInstance().getSettings().clientCountry);
        bundle.putString("client_province", DataCenter.getInstance().getSettings().clientProvince);
        bundle.putString("client_address", DataCenter.getInstance().getSettings().clientAddress);
        return bundle;
    }

    /**
     * Falls back to VIDEO_CS_DEFAULT only when there is no stream state.
     */
    @Override
    public VideoColorSpace getColorSpace() {
        StreamState streamState = DataCenter.getInstance().getStreamState();
        if (streamState != null) {
            return streamState.csMode;
        }
        return VideoColorSpace.VIDEO_CS_DEFAULT;
    }

    /**
     * Returns the vpad id of the first pad info entry, cast to int, and 0 when the list is empty;
     * both cases are logged.
     */
    @Override
    public int getCurrentVPadId() {
        ArrayList list = DataCenter.getInstance().getLsSession().getPadInfoList();
        if (list.size() > 0) {
            VIULogger.water(VIULogger.WATER, TAG, "API-> getCurrentVPadId: " + ((Zennorio.PadInfo) list.get(0)).vpadId);
            return (int) ((Zennorio.PadInfo) list.get(0)).vpadId;
        }
        VIULogger.water(VIULogger.WATER, TAG, "API-> getCurrentVPadId error return 0");
        return 0;
    }

    /**
     * A null dev mode is reported as PHONE_DEV_NULL, the same value setDevMode stores for null.
     */
    @Override
    public DevMode getDevMode() {
        DevMode devMode = DataCenter.getInstance().getSettings().getDevMode();
        if (devMode == null) {
            devMode = DevMode.PHONE_DEV_NULL;
        }
        VIULogger.water(VIULogger.WATER, TAG, "API-> getDevMode: devMode: " + devMode);
        return devMode;
    }

    /**
     * Builds the file URL from the session's LS host, control port and flow id. An empty file name
     * or a null session gives an empty string instead.
     */
    @Override
    public String getDownloadImageUrlWithFile(String fileName) {
        PlaySessionData session = DataCenter.getInstance().getLsSession();
        if (!TextUtils.isEmpty(fileName) && session != null) {
            return RemoteTaskHandle.getFileUrl(session.getLsHostIp(), session.getControlPort(), session.getFlowId(),
                    fileName, 0);
        }
        VIULogger.water(VIULogger.WATER, TAG, "getDownloadImageUrlWithFile failed: fileName: " + fileName + " coreData null");
        return "";
    }

    /**
     * The engine base port is the session's data port.
     */
    @Override
    public int getEngineServerBasePort() {
        return DataCenter.getInstance().getLsSession().getDataPort();
    }

    @Override
    public String getEngineServerIp() {
        return DataCenter.getInstance().getLsSession().getLsHostIp();
    }

    @Override
    public void getFileData(String fileName, String dir, OnFileDataCallBack callBack) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> getFileData");
        PlayerControl.getInstance().getFileData(fileName, dir, callBack);
    }

    @Override
    public String getFlowId() {
        return DataCenter.getInstance().getLsSession().flowId;
    }

    @Override
    public PlayFrameRate getFrameRate() {
        return DataCenter.getInstance().getStreamState().frameRate;
    }

    @Override
    public synchronized String getGameDataLogAddress() {
        return DataCenter.getInstance().getSettings().getGameDataLogAddress();
    }

    @Override
    public void getLocation(OnLocationListener listener) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> getLocation");
        LocationHelper.getInstance().start(listener);
    }

    /**
     * The total pad count is narrowed to int.
     */
    @Override
    public int getMaxTotalVPad() {
        return (int) DataCenter.getInstance().getLsSession().getTotalGamePadNum();
    }

    /**
     * Uses the simple pad allocation with its last flag true. Unlike getWebAddressAsync, it does
     * not change webAddressOption.
     */
    @Override
    public void getMiniProgramParamsAsync(boolean refresh, OnWebAddressCallBack callBack) {
        InputBindingManager.getInstance().allocatePadSimple(callBack, refresh, true);
    }

    @Override
    public NetworkPriority getNetworkPriority() {
        return toNetworkPriority(VRtcContext.getNetworkPriority());
    }

    /**
     * Always returns null.
     */
    @Override
    public synchronized String getQrcodeAddress() {
        return null;
    }

    @Override
    public PlayQualityLevel getQuality() {
        return DataCenter.getInstance().getStreamState().qualityLevel;
    }

    /**
     * Returns the same desired size that setQuality and setStreamParams send to the server.
     */
    @Override
    public int[] getRealVideoSize() {
        return SystemUtils.getDesiredSize();
    }

    /**
     * The retrieved time is the session's remaining minutes value.
     */
    @Override
    public synchronized int getRetrievedTime() {
        return DataCenter.getInstance().getLsSession().getMinRemaining();
    }

    @Override
    public void getScreenShotFile(String downLoadFileName, String dir, OnResultCallBack callBack) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> getScreenShotFile: downLoadFileName = " + downLoadFileName + ", dir = " + dir);
        PlayerControl.getInstance().getScreenShotFile(downLoadFileName, dir, callBack);
    }

    @Override
    public void getSessionTimeout(String key, OnAsyncTaskCallback callback) {
        SessionOptionHelper.getInstance().getSessionTimeout(key, callback);
    }

    /**
     * Returns null when no LightPlayView is attached to ViewManager.
     */
    @Override
    public SurfaceView getStreamView() {
        LightPlayView view = ViewManager.getInstance().getView();
        if (view != null) {
            return view.getStreamView();
        }
        return null;
    }

    /**
     * Builds the upload URL from the session's LS host, control port and flow id; a null session
     * gives an empty string.
     */
    @Override
    public String getUploadImageUrl() {
        PlaySessionData session = DataCenter.getInstance().getLsSession();
        if (session == null) {
            VIULogger.water(VIULogger.WATER, TAG, "getUploadImageUrl failed: coreData null");
            return "";
        }
        return RemoteTaskHandle.assembleFileUrl(session.getLsHostIp(), session.getControlPort(), session.getFlowId(), 0);
    }

    @Override
    public String getUuId() {
        return DataCenter.getInstance().getSettings().uuid;
    }

    @Override
    public synchronized String getVersion() {
        return DataCenter.getInstance().getConnectionInfo().sdkVersion;
    }

    @Override
    public Vibrator getVibrator() {
        VIULogger.water(VIULogger.WATER, TAG, "API-> getVibrator");
        return InputVibrator.getInstance().getVibrator();
    }

    /**
     * Only sends the volume query packet; this method returns nothing to the caller.
     */
    @Override
    public void getVolumeAsync() {
        byte[] data = PacketCreator.createGetVolume();
        PlayerControl.getInstance().getConnection().sendControlPacket(data);
    }

    /**
     * The option is stored in settings before the simple pad allocation is started with its last
     * flag false.
     */
    @Override
    public void getWebAddressAsync(boolean refresh, boolean option, OnWebAddressCallBack callBack) {
        DataCenter.getInstance().getSettings().webAddressOption = option;
        InputBindingManager.getInstance().allocatePadSimple(callBack, refresh, false);
    }

    /**
     * Joins a fixed page address, passed through NetApiConfig.fixedHost, with a host value and a
     * port value that are each Base64-URL encoded into the query.
     */
    @Override
    public String getWebGamePadAddress() {
        return NetApiConfig.fixedHost("https://webgame.example/lightplay/joystick/index.html#/?ip=")
                + SystemUtils.encodeBase64Url("ls-padh5.example") + "&port=" + SystemUtils.encodeBase64Url("49423");
    }

    /**
     * Like getWebAddressAsync, but uses the forced pad allocation instead of the simple one.
     */
    @Override
    public void getWebTouchAddressAsync(boolean refresh, boolean option, OnWebAddressCallBack callBack) {
        DataCenter.getInstance().getSettings().webAddressOption = option;
        InputBindingManager.getInstance().allocatePadForced(callBack, refresh, false);
    }

    /**
     * True while the game flow is releasing; prepare and release refuse to act in that state.
     */
    boolean isReleasing() {
        return GameFlowManager.getInstance().isInState(GameStatus.releasing);
    }

    /**
     * The setting is stored even when no view exists. The values 4 and 0 are View.INVISIBLE and
     * View.VISIBLE, so the view keeps its layout space when hidden.
     */
    @Override
    public void hideParentView(boolean hide) {
        DataCenter.getInstance().getSettings().setHideParentView(hide);
        View view = ViewManager.getInstance().getView();
        if (view != null) {
            view.setVisibility(hide ? 4 : 0);
        }
    }

    /**
     * The setting is always stored, and input is enabled or disabled to match only while a game is
     * playing.
     */
    @Override
    public void hideSystemMouse(boolean hide) {
        DataCenter.getInstance().getSettings().setSystemMouseHide(hide);
        if (GameFlowManager.getInstance().isPlaying()) {
            ViewManager.getInstance().setInputEnabled(hide);
        }
    }

    /**
     * Extension hook called during finalDestroy; empty here.
     */
    void onReleaseExtra() {}

    /**
     * Token-based init: initFlags is 1, and sign, timestamp, nonce and the ticket fields are empty
     * or zero.
     */
    @Override
    public void init(Context context, String appId, String accessKey, String bizId, String accessKeySecret,
            String uuid, String appToken, boolean isPhone) {
        GlobalData.initFlags = 1;
        init(context, appId, accessKey, bizId, "", 0L, "", uuid, appToken, null, isPhone, "", false, "", "", 0L,
                false, accessKeySecret, "", "", "");
    }

    /**
     * User-id based init: initFlags is 2, uuid is null and the app token is empty.
     */
    @Override
    public void init(Context context, String appId, String accessKey, String bizId, String accessKeySecret,
            String appUserId, boolean isPhone) {
        GlobalData.initFlags = 2;
        init(context, appId, accessKey, bizId, "", 0L, "", null, "", appUserId, isPhone, "", false, "", "", 0L,
                false, accessKeySecret, "", "", "");
    }

    /**
     * Signed init: sign, timestamp and nonce are passed through with initFlags 1, and no access
     * key secret is given.
     */
    @Override
    public void initAuth(Context context, String appId, String accessKey, String bizId, String sign, long timestamp,
            String nonce, String uuid, String appToken, boolean isPhone) {
        GlobalData.initFlags = 1;
        init(context, appId, accessKey, bizId, sign, timestamp, nonce, uuid, appToken, null, isPhone, "", false, "",
                "", 0L, false, "", "", "", "");
    }

    /**
     * initFlags is 1 when the bundle holds a non-empty token and 2 otherwise. Missing keys give
     * null strings and a timestamp of 0, while isPhone defaults to true, liteVer to an empty
     * string and callOnNew to false.
     */
    @Override
    public void initSDK(Context context, Bundle bundle) {
        if (bundle != null) {
            GlobalData.initFlags = TextUtils.isEmpty(bundle.getString("token")) ? 2 : 1;
        }
        VIULogger.water(VIULogger.WATER, TAG, "API-> initSDK, params=" + BundleUtil.toPrintBundle(bundle));
        init(context, bundle.getString("appId"), bundle.getString("accessKey"), bundle.getString("bizId"),
                bundle.getString("sign"), bundle.getLong("timestamp"), bundle.getString("nonce"),
                bundle.getString("uuid"), bundle.getString("token"), bundle.getString("appUserId"),
                bundle.getBoolean("isPhone", true), bundle.getString("liteVer", ""),
                bundle.getBoolean("callOnNew", false), "", "", 0L, false, bundle.getString("accessKeySecret"),
                bundle.getString("sdkFlowId"), bundle.getString("udid"), bundle.getString("oaid"));
    }

    /**
     * User-id init with isPhone and callOnNew both true and no app id or biz id.
     */
    @Override
    public void initSDK(Context context, String appUserId, String accessKey, String accessKeySecret) {
        GlobalData.initFlags = 2;
        init(context, "", accessKey, "", "", 0L, "", null, "", appUserId, true, "", true, "", "", 0L, false,
                accessKeySecret, "", "", "");
    }

    /**
     * Ticket init: the ticket key, value and time are stored with withTicket true, and no access
     * key secret is given.
     */
    @Override
    public void initSDKWithTicket(Context context, String appUserId, String accessKey, String ticketKey,
            String ticketValue, long ticketTime) {
        GlobalData.initFlags = 2;
        init(context, "", accessKey, "", "", 0L, "", null, "", appUserId, true, "", true, ticketKey, ticketValue,
                ticketTime, true, "", "", "", "");
    }

    @Override
    public void interceptFirstCmdAndConsume(boolean intercept) {
        DataCenter.getInstance().getSettings().setInterceptCmdAndConsume(intercept);
    }

    @Override
    public boolean isDisableAllInputCmd() {
        return DataCenter.getInstance().getSettings().disableAllInputCmd;
    }

    @Override
    public boolean isDisableInputMouseAndKeyBoard() {
        return DataCenter.getInstance().getSettings().disableInputDevices;
    }

    @Override
    public synchronized boolean isFullScreen() {
        VIULogger.water(VIULogger.DEBUG, TAG, "API-> isFullScreen");
        return DataCenter.getInstance().getStreamState().fullScreen;
    }

    @Override
    public boolean isGameVibrateOpend() {
        return InputVibrator.getInstance().isGameVibrateOpened();
    }

    @Override
    public boolean isH265() {
        return DataCenter.getInstance().getLsSession().useH265;
    }

    @Override
    public boolean isInterceptFirstCmd() {
        return DataCenter.getInstance().getSettings().isInterceptCmdAndConsume();
    }

    @Override
    public boolean isLsUseIpV6() {
        return DataCenter.getInstance().getLsSession().hasIpv6InLsEntities();
    }

    @Override
    public boolean isMouseRelativeMode() {
        return DataCenter.getInstance().getSettings().isRelativeMode;
    }

    @Override
    public boolean isNativeIME() {
        return DataCenter.getInstance().getSettings().isEnableNativeIme();
    }

    /**
     * True in every flow state except none and releasing. Many setters instead check
     * GameFlowManager.isPlaying() before sending packets.
     */
    @Override
    public synchronized boolean isPlaying() {
        return !isGameNone() && !isReleasing();
    }

    @Override
    public boolean isShowCursor() {
        return DataCenter.getInstance().getConnectionInfo().isShowCursor();
    }

    /**
     * The answer depends only on whether the GPU name passes SystemUtils.isMaliGpu.
     */
    @Override
    public boolean isSupport4K(String gpuName) {
        return SystemUtils.isMaliGpu(gpuName);
    }

    @Override
    public synchronized boolean isVibrateOpend() {
        VIULogger.water(VIULogger.DEBUG, TAG, "API-> isVibrateOpend");
        return DataCenter.getInstance().getMonitor().vibrate;
    }

    @Override
    public void manageRecycleControlVPad(OnControlVPadCallBack callBack, int padId, long time) {
        InputBindingManager.getInstance().recycleControlVPad(callBack, padId, time);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ComponentManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by VRtcContext after setOnAudioDataListener registers this object; forwarded only
     * when an audio data listener is set.
     */
    @Override
    public void onAudioDecodeInit(int sampleRate, int channels) {
        OnAudioDataListener onAudioDataListener = APPListenerHelper.getInstance().getOnAudioDataListener();
        if (onAudioDataListener != null) {
            onAudioDataListener.onAudioDecodeInit(sampleRate, channels);
        }
    }

    /**
     * Only logs the call; the callback is never invoked.
     */
    @Override
    public void onConfigurationChanged(OnChangeResolutionCallBack callBack) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> onConfigurationChanged");
    }

    /**
     * Decoded audio buffers pass straight to the app listener with their timestamp, and are
     * dropped when no listener is set.
     */
    @Override
    public void onDecodedAudioData(ByteBuffer buffer, long timestamp) {
        OnAudioDataListener onAudioDataListener = APPListenerHelper.getInstance().getOnAudioDataListener();
        if (onAudioDataListener != null) {
            onAudioDataListener.onDecodedAudioData(buffer, timestamp);
        }
    }

    @Override
    public void onDecodedFrameData(VideoFrame.I420Buffer buffer, int width, int height, int strideY, int strideUV,
            long timestamp) {
        OnPlayStreamDataListener streamDataListener = APPListenerHelper.getInstance().getStreamDataListener();
        if (streamDataListener != null) {
            streamDataListener.onDecodedFrameData(buffer, width, height, strideY, strideUV, timestamp);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LightPermissionManager.findRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reports the resume with the time of the last onStop as its value, which is 0 when no onStop
     * came since init or the last resume. The time is then cleared, and audio, recording and speed
     * adjustment resume.
     */
    @Override
    public synchronized void onResume() {
        VIULogger.water(VIULogger.WATER, TAG, "API-> onResume");
        DataCenter.getInstance().getConnectionInfo().setOnBack(false);
        AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_APP_STATUS_ON_RESUME, "", 0, 0, "",
                stopTime);
        QualityReportManager.getInstance().getCollector().onStateChanged(false);
        stopTime = 0L;
        EventBusManager.getInstance().post(new ResumeEvent());
        LightAudioManager.getInstance(DataCenter.getInstance().getSettings().appContext).onResume();
        AudioRecordHelper.getInstance().resume();
        SpeedAdjusterHelper.getInstance().resume();
    }

    /**
     * Marks the app as in the background, records the stop time for the next onResume, and pauses
     * audio playback, recording and speed adjustment.
     */
    @Override
    public synchronized void onStop() {
        VIULogger.water(VIULogger.WATER, TAG, "API-> onStop");
        DataCenter.getInstance().getConnectionInfo().setOnBack(true);
        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_APP_STATUS_ON_STOP);
        QualityReportManager.getInstance().getCollector().onStateChanged(true);
        stopTime = System.currentTimeMillis();
        LightAudioManager.getInstance(DataCenter.getInstance().getSettings().appContext).onPause();
        AudioRecordHelper.getInstance().pause();
        SpeedAdjusterHelper.getInstance().pause();
    }

    @Override
    public void openFloatViewInput(boolean open) {
        DataCenter.getInstance().getSettings().setOpenFloatViewInput(open);
    }

    /**
     * Always sends a show-cursor request, whether the mode is being opened or closed.
     */
    @Override
    public void openGamePadMouseMode(boolean open) {
        DataCenter.getInstance().getSettings().setOpenGamePadMouseMode(open);
        showCursor(true);
    }

    @Override
    public void openSensor(int sensorType, int simpleRateInSec) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> openSensor() sensorType: " + sensorType + " simpleRateInSec: " + simpleRateInSec);
        SensorHelper.getInstance().registerSensor(sensorType, simpleRateInSec);
    }

    @Override
    public void openUsbDriverService() {
        DataCenter.getInstance().getSettings().setOpenUsbDriverService(true);
    }

    /**
     * Game state 0 pauses the game, and resumeGame sends 1; both are sent without checking whether
     * a game is playing.
     */
    @Override
    public void pauseGame() {
        VIULogger.water(VIULogger.WATER, TAG, "API-> pauseGame");
        byte[] data = PacketCreator.createGameState(0);
        PlayerControl.getInstance().getConnection().sendControlPacket(data);
    }

    @Override
    public void pauseRecording() {
        VIULogger.water(VIULogger.WATER, TAG, "API-> pauseRecording");
        byte[] data = PacketCreator.createPauseRecording();
        PlayerControl.getInstance().getConnection().sendControlPacket(data);
    }

    /**
     * Pauses the player's stream and reports the call. recoverStream restores rendering, while
     * resumeStream reconnects instead.
     */
    @Override
    public synchronized void pauseStream() {
        VIULogger.water(VIULogger.WATER, TAG, "API-> pauseStream");
        PlayerControl.getInstance().pauseStream();
        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_INTERFACE_PAUSESTREAM);
    }

    /**
     * Checks that the SDK can start a game, stores the game id, picks the stream quality, then
     * posts the PREPARE stage. Each failed check reports a code and returns without posting, so
     * the flow does not advance.
     */
    @Override
    public synchronized void prepare(String gameIdText) {
        // With a direct link, the text is kept as the direct host; startPlay later parses it as an
        // int game id. The token is cleared, the first default index is set to 1, and prepared
        // listeners are notified at once.
        if (DirectLink.getDirectEnabled()) {
            DirectLink.directHost = gameIdText;
            setAppToken("");
            DataCenter.getInstance().getLsSession().setFirstDefaultIndex(1L);
            APPListenerHelper.getInstance().dispatchOnPlayPreparedListener();
            return;
        }
        // prepare needs a flow that has passed init; otherwise it logs, reports an auth failure
        // and returns.
        if (!GameFlowManager.getInstance().hasVisited(GameStatus.init)) {
            VIULogger.water(VIULogger.ERROR, TAG,
                    "API-> prepare fail, sdk not initialized, you can also continue but some mistake would occor,status:"
                    + GameFlowManager.getInstance().getState());
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_INIT_AUTH_FAILED,
                    "must call init() before call prepare()!!");
            return;
        }
        if (GameFlowManager.getInstance().isInState(GameStatus.releasing)) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_INIT_AUTH_FAILED,
                    "must call init() before call prepare()!! and last game is releasing!!");
            return;
        }
        VIULogger.water(VIULogger.WATER, TAG, "API-> prepare,gameID:" + gameIdText);
        // A negative result from parseGameId means the text is not a valid game id.
        int gameId = ParamChecker.parseGameId(gameIdText);
        if (gameId < 0) {
            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_REQ_GAME_ID_INVAID);
            return;
        }
        // A negative area type is rejected; setAreaType is where it gets its value.
        if (DataCenter.getInstance().getLsSession().areaType < 0) {
            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_PARAMS_AREATYPE_INVALID);
            return;
        }
        // When checkParams fails, prepare returns without posting the event.
        if (!ParamChecker.checkParams(DataCenter.getInstance().getSettings())) {
            return;
        }
        DataCenter.getInstance().getLsSession().setGameId(gameId);
        PlayQualityLevel level;
        // An android-tv client starts from P4K; other clients start from the device's maximum
        // quality level.
        if ("android-tv".equals(DataCenter.getInstance().getSettings().getClientPlatform())) {
            level = PlayQualityLevel.P4K;
        } else {
            level = SystemUtils.getMaxQualityLevel();
        }
        PlayQualityLevel settingLevel = DataCenter.getInstance().getStreamState().qualityLevel;
        PlayQualityLevel capabilitiesLevel = SystemUtils.getQualityLevelForRange();
        VIULogger.water(VIULogger.SERVER, TAG, "displayLevel=" + level + ", VideoCapabilitiesLevel=" + capabilitiesLevel
                + ", settingLevel=" + settingLevel);
        // The display level is capped by the decoder capability level, so the lower ordinal wins.
        if (level.ordinal() > capabilitiesLevel.ordinal()) {
            level = capabilitiesLevel;
        }
        // The stored level is the lowest ordinal among display, capability and setting. For
        // example, display 3, capability 2 and setting 1 gives 1, while setting 3 gives 2.
        DataCenter.getInstance().getStreamState().setQualityLevel(
                level.ordinal() <= settingLevel.ordinal() ? level : settingLevel);
        postPrepareEvent();
    }

    /**
     * The external param is stored even when it is null, and then the normal prepare runs.
     */
    @Override
    public synchronized void prepare(String gameId, String externalParam) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> prepare," + String.format("gameId:%s,externalParam:%s", gameId, externalParam));
        DataCenter.getInstance().getSettings().setBeLaunchExternalParams(externalParam);
        prepare(gameId);
    }

    /**
     * If AvcConnHandle accepts the bundle, prepared listeners are notified at once and prepare is
     * skipped. Otherwise optional keys in the bundle are copied into settings before prepare.
     */
    @Override
    public void prepareForParams(String gameId, Bundle bundle) {
        if (AvcConnHandle.handleInitParams(bundle)) {
            APPListenerHelper.getInstance().dispatchOnPlayPreparedListener();
            return;
        }
        VIULogger.water(VIULogger.WATER, TAG, "API-> prepareForParams, extraParams=" + BundleUtil.toPrintBundle(bundle));
        if (bundle != null) {
            // be_param may be any value that param2Text turns into text; it is stored only when
            // that text is non-null.
            String beParams = BundleUtil.param2Text(bundle.get("be_param"));
            if (beParams != null) {
                DataCenter.getInstance().getSettings().setBeLaunchExternalParams(beParams);
            }
            String lsParams = BundleUtil.param2Text(bundle.get("ls_param"));
            if (!TextUtils.isEmpty(lsParams)) {
                DataCenter.getInstance().getSettings().setLSLaunchExternalParams(lsParams);
            }
            String kickUserId = bundle.getString("kick_user_id");
            if (kickUserId != null) {
                // A kick_user_id that is not an integer is ignored.
                try {
                    DataCenter.getInstance().getSettings().setKickedUuid(Integer.parseInt(kickUserId));
                } catch (Exception exception) {}
            }
            // getString with a default returns the empty string for a missing key, so the dev
            // identity is written on every call and becomes empty when absent.
            String devIdentity = bundle.getString("dev_identity", "");
            if (devIdentity != null) {
                DataCenter.getInstance().getConnectionInfo().setDevIdentity(devIdentity);
            }
            // queue_level and rset_id are written only when their keys are present, so earlier
            // values survive otherwise.
            if (bundle.containsKey("queue_level")) {
                DataCenter.getInstance().getSettings().setQueueLevel(bundle.getInt("queue_level", 0));
            }
            if (bundle.containsKey("rset_id")) {
                DataCenter.getInstance().getSettings().setRSetId(bundle.getInt("rset_id", 0));
            }
        }
        prepare(gameId);
    }

    /**
     * Empty or null params leave any previously stored params in place.
     */
    @Override
    public synchronized void prepareForParams(String gameId, String beParams, String lsParams) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> prepare,"
                + String.format("gameId:%s,bEParams:%s,lsParams:%s", gameId, beParams, lsParams));
        if (!TextUtils.isEmpty(beParams)) {
            DataCenter.getInstance().getSettings().setBeLaunchExternalParams(beParams);
        }
        if (!TextUtils.isEmpty(lsParams)) {
            DataCenter.getInstance().getSettings().setLSLaunchExternalParams(lsParams);
        }
        prepare(gameId);
    }

    /**
     * Byte arrays are decoded with the platform default charset, and null or empty arrays become
     * null.
     */
    @Override
    public void prepareForParams(String gameId, byte[] beParams, byte[] lsParams) {
        prepareForParams(gameId, beParams != null && beParams.length > 0 ? new String(beParams) : null,
                lsParams != null && lsParams.length > 0 ? new String(lsParams) : null);
    }

    @Override
    public void queryInputType() {
        PlayerControl.getInstance().getConnection().sendControlPacket(PacketCreator.createQueryInputType());
    }

    @Override
    public synchronized void recoverStream() {
        VIULogger.water(VIULogger.WATER, TAG, "API-> recoverStream");
        PlayerControl.getInstance().restoreRender();
        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_INTERFACE_RECOVERSTREAM);
    }

    @Override
    public void release() {
        release(true);
    }

    /**
     * Acts only while a session is active and not already releasing; otherwise the failed call is
     * logged with the current state. When the launch never succeeded and the flow never reached
     * directScanCode, a launch-abandon report is posted before the teardown.
     */
    @Override
    public synchronized void release(boolean quitServer) {
        if (!isGameNone() && !isReleasing()) {
            VIULogger.water(VIULogger.WATER, TAG, "API-> release,state:" + GameFlowManager.getInstance().getState());
            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_APP_RELEASE);
            if (!GameFlowManager.getInstance().hasVisited(GameStatus.directScanCode)
                    && !DataCenter.getInstance().getMonitor().launchSucceeded) {
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_APP_LAUNCH_ABANDON);
            }
            finalDestroy(quitServer, ReportCode.NONE);
            return;
        }
        VIULogger.water(VIULogger.ERROR, TAG, "API-> release fail,state:" + GameFlowManager.getInstance().getState());
    }

    @Override
    public void releaseControlVPad(OnControlVPadCallBack callBack, int padId) {
        InputBindingManager.getInstance().releaseControlVPad(callBack, padId);
    }

    /**
     * A null entity or callback throws a plain Exception, and sneakyThrow rethrows it, so callers
     * see a checked exception this method does not declare.
     */
    @Override
    public void releaseGamePadAsync(InputEntity entity, OnWebAddressCallBack callBack) {
        try {
            if (entity == null || callBack == null) {
                throw new Exception("null object");
            }
            InputBindingManager.getInstance().releaseEntity(entity, callBack);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Does nothing; listeners are dropped when finalDestroy releases APPListenerHelper.
     */
    @Override
    public void removeListeners() {}

    /**
     * The app's error code is mapped through ReportCode.getEnum and posted as a report.
     */
    @Override
    public synchronized void reportErrcode(int errorCode) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> reportErrcode:" + errorCode);
        AppReportDispatcher.getInstance().postReportDefault(ReportCode.getEnum(errorCode, 0, false,
                "APP检测到异常需要退出"));
    }

    /**
     * A negative time is ignored, and values above 43200 are clamped to 43200, so 50000 becomes
     * 43200. The same value is used for all three session timeouts, and the result reaches play
     * status listeners as 7000 on success or 7001 on failure.
     */
    @Override
    public synchronized void resetHangUpTime(int time) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> resetHangUpTime input time: " + time);
        if (time < 0) {
            VIULogger.water(VIULogger.WATER, TAG, "API-> resetHangUpTime return! input time: " + time);
            return;
        }
        if (time > 43200) {
            time = 43200;
        }
        setSessionTimeout(time, time, time, new OnAsyncTaskCallback() {
            @Override
            public void onFailed(int errorCode) {
                VIULogger.water(VIULogger.WATER, SDKManager.TAG, "API-> resetHangUpTime onFailed. errorCode = " + errorCode);
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(7001, 0, 0, 0, "");
            }

            @Override
            public void onResult(Bundle bundle) {
                VIULogger.water(VIULogger.WATER, SDKManager.TAG, "API-> resetHangUpTime onSuccess.");
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(7000, 0, 0, 0, "");
            }
        });
    }

    @Override
    public void restartGame(OnRestartGameCallBack callBack) {
        PlayerControl.getInstance().restartGame(callBack);
    }

    @Override
    public void resumeGame() {
        VIULogger.water(VIULogger.WATER, TAG, "API-> resumeGame");
        byte[] data = PacketCreator.createGameState(1);
        PlayerControl.getInstance().getConnection().sendControlPacket(data);
    }

    @Override
    public void resumeRecording() {
        VIULogger.water(VIULogger.WATER, TAG, "API-> resumeRecording");
        byte[] data = PacketCreator.createResumeRecording();
        PlayerControl.getInstance().getConnection().sendControlPacket(data);
    }

    @Override
    public synchronized void resumeStream() {
        VIULogger.water(VIULogger.WATER, TAG, "API-> resumeStream");
        PlayerControl.getInstance().reconnect(true);
    }

    /**
     * Type 0 dispatches remote task 2 and type 1 dispatches task 5; any other type is logged and
     * ignored.
     */
    @Override
    public void saveFile(String fileName, int type) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> saveFile, fileName: " + fileName + ",type: " + type);
        int taskType;
        if (type == 0) {
            taskType = 2;
        } else {
            if (type != 1) {
                return;
            }
            taskType = 5;
        }
        RemoteTaskHandle.dispatch(taskType, fileName, type);
    }

    @Override
    public void sendAudioAacData(byte[] aacData) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> sendAudioAacData");
        // The AAC frame is stamped with the current wall-clock time when it is sent.
        byte[] data = PacketCreator.createAudioFrame(aacData, System.currentTimeMillis());
        PlayerControl.getInstance().getConnection().sendControlPacket(data);
    }

    @Override
    public void sendDataToClipBoard(String text) {
        VIULogger.water(VIULogger.WATER, TAG, "sendDataToClipBoard:" + text);
        // Empty or null text is not sent. The text is encoded with the platform default charset.
        if (!TextUtils.isEmpty(text)) {
            byte[] data = PacketCreator.createClipboardPacket(text.getBytes());
            PlayerControl.getInstance().getConnection().sendControlPacket(data);
        }
    }

    @Override
    public void sendFileData(ActionType type, Object fileData) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> sendFileData");
        ComponentManager.getInstance().sendFileData(type, fileData);
    }

    /**
     * Only ACTIVITY_EXTRA produces a packet; every other action is only logged.
     */
    @Override
    public void sendGameActionData(GameAction action, String actionData) {
        VIULogger.water(VIULogger.WATER, TAG, "sendGameActionData action:" + action.name() + ",data:" + actionData);
        switch (action) {
            case ACTIVITY_EXTRA:
                {
                    byte[] data = PacketCreator.createActivityExtraData(actionData);
                    PlayerControl.getInstance().getConnection().sendControlPacket(data);
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void sendGameData(byte[] data) {
        PlayerControl.getInstance().getConnection().sendGameData(data);
    }

    /**
     * Unlike sendPasteData, empty text is still sent here.
     */
    @Override
    public void sendInputCoverData(String text) {
        byte[] data = PacketCreator.createInputCoverData(text.getBytes());
        PlayerControl.getInstance().getConnection().sendControlPacket(data);
    }

    @Override
    public void sendPasteData(String text) {
        VIULogger.water(VIULogger.WATER, TAG, "sendPasteData:" + text);
        if (!TextUtils.isEmpty(text)) {
            byte[] data = PacketCreator.createPasteData(text.getBytes());
            PlayerControl.getInstance().getConnection().sendControlPacket(data);
        }
    }

    /**
     * Moves the mouse one unit left and then one unit right, so the cursor ends where it started
     * while the server sees input. The idle duration is then set to Integer.MAX_VALUE.
     */
    @Override
    public synchronized void setActiveState() {
        VIULogger.water(VIULogger.WATER, TAG, 0, "API-> setActiveState");
        PlayerControl.getInstance().getConnection().sendMouseMove((short) -1, (short) 0);
        PlayerControl.getInstance().getConnection().sendMouseMove((short) 1, (short) 0);
        DataCenter.getInstance().getLsSession().setIdleDuration(Integer.MAX_VALUE);
    }

    /**
     * Accepts the config but does nothing with it.
     */
    @Override
    public void setAddressConfig(AddressConfig config) {}

    /**
     * A null token is stored as an empty string. The log shows three asterisks for any non-empty
     * token.
     */
    @Override
    public synchronized void setAppToken(String appToken) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setAppToken:" + (TextUtils.isEmpty(appToken) ? appToken : "***"));
        if (appToken != null) {
            DataCenter.getInstance().getSettings().setAppToken(appToken);
        } else {
            DataCenter.getInstance().getSettings().setAppToken("");
        }
    }

    @Override
    public void setArchiveId(long archiveId) {
        DataCenter.getInstance().getSettings().setArchiveId(archiveId);
    }

    @Override
    public void setArchiveName(String archiveName) {
        DataCenter.getInstance().getSettings().setArchiveName(archiveName);
    }

    @Override
    public synchronized void setAreaType(int areaType) {
        DataCenter.getInstance().getLsSession().setAreaType(areaType);
    }

    @Override
    public synchronized void setAreaType(int areaType, List<AreaSpecInfo> specInfos) {
        DataCenter.getInstance().getLsSession().setAreaSpec(areaType, specInfos);
    }

    @Override
    public synchronized void setAudioMute(boolean mute) {
        VIULogger.water(VIULogger.DEBUG, TAG, "setAudioMute=" + mute);
        DataCenter.getInstance().getMonitor().setMuted(mute);
        LightAudioManager.getInstance(DataCenter.getInstance().getSettings().appContext).onAudioMute(mute);
    }

    /**
     * Stores the enum level and clears the kbps value to 0, then sends the enum's ordinal as the
     * quality request. This happens even when no game is playing.
     */
    @Override
    public synchronized void setBitRateEnum(PlayBitRate rate) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setBitRateEnum: " + rate);
        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_SET_BIT_RATE, "setBitRateEnum: " + rate);
        DataCenter.getInstance().getStreamState().setBitRate(rate);
        DataCenter.getInstance().getStreamState().setBitrateKbps(0);
        PlayerControl.getInstance().getConnection().sendControlPacket(PacketCreator.createQualityRequest(rate.ordinal()));
    }

    /**
     * Sends the kbps number through the same quality request packet that the level setters use.
     */
    @Override
    public void setBitRateKbps(int kbps) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setBitRateKbps" + kbps);
        DataCenter.getInstance().getStreamState().setBitrateKbps(kbps);
        PlayerControl.getInstance().getConnection().sendControlPacket(PacketCreator.createQualityRequest(kbps));
    }

    /**
     * Like setBitRateEnum, but takes a raw level; getBitRate turns an out-of-range level into
     * MIDDLE.
     */
    @Override
    public void setBitRateLevel(int level) {
        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_SET_BIT_RATE, "setBitRateLevel: " + level);
        DataCenter.getInstance().getStreamState().setBitRateLevel(level);
        DataCenter.getInstance().getStreamState().setBitrateKbps(0);
        PlayerControl.getInstance().getConnection().sendControlPacket(PacketCreator.createQualityRequest(level));
    }

    @Override
    public void setBitrateAdjustMode(BitrateAdjustMode mode) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setBitrateAdjustMode:" + mode);
        DataCenter.getInstance().getSettings().setBitrateAdjustMode(mode);
        byte[] data = PacketCreator.createBitrateAdjust(mode);
        PlayerControl.getInstance().getConnection().sendControlPacket(data);
    }

    @Override
    public void setBrightnessRatio(float ratio) {
        VRtcContext.setBrightnessRatio(ratio);
    }

    /**
     * Returns true only when the converted Y, U and V values were sent, which needs a playing
     * game; both outcomes are logged.
     */
    @Override
    public boolean setCloudYUVData(int y, int u, int v) {
        if (GameFlowManager.getInstance().isPlaying()) {
            byte[] data = PacketCreator.createYuvData(YuvUtils.convert(y), YuvUtils.convert(u), YuvUtils.convert(v));
            PlayerControl.getInstance().getConnection().sendControlPacket(data);
            VIULogger.water(VIULogger.WATER, TAG,
                    "API-> " + String.format("setCloudYUVData: (%1$d, %2$d, %3$d), true", Integer.valueOf(y),
                    Integer.valueOf(u), Integer.valueOf(v)));
            return true;
        }
        VIULogger.water(VIULogger.WATER, TAG,
                "API-> " + String.format("setCloudYUVData: (%1$d, %2$d, %3$d), false", Integer.valueOf(y),
                Integer.valueOf(u), Integer.valueOf(v)));
        return false;
    }

    @Override
    public void setContrastRatio(float ratio) {
        VRtcContext.setContrastRatio(ratio);
    }

    /**
     * Only the height is stored; the width is not used.
     */
    @Override
    public void setCutoutSize(int width, int height) {
        DataCenter.getInstance().getStreamState().setCutoutHeight(height);
    }

    @Override
    public void setDataChannelMonitorConfig(int first, int second, int third) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setDataChannelMonitorConfig: " + first + "/" + second + "/" + third);
        DataCenter.getInstance().getSettings().dataChannelMonitorFirst = first;
        DataCenter.getInstance().getSettings().dataChannelMonitorSecond = second;
        DataCenter.getInstance().getSettings().dataChannelMonitorThird = third;
    }

    @Override
    public void setDecodeLowLatency(boolean lowLatency) {
        DataCenter.getInstance().getSettings().setDecodeLowLatency(lowLatency);
    }

    /**
     * A null mode is stored as PHONE_DEV_NULL.
     */
    @Override
    public void setDevMode(DevMode devMode) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setDevMode: devMode: " + devMode);
        DevMode mode = devMode == null ? DevMode.PHONE_DEV_NULL : devMode;
        DataCenter.getInstance().getSettings().setDevMode(mode);
    }

    /**
     * Applies the first DevMode whose dev type equals the number. When none matches, the stored
     * mode does not change.
     */
    @Override
    @Deprecated
    public void setDevModeInt(int intDevMode) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setDevModeInt: intDevMode: " + intDevMode);
        for (DevMode devMode : DevMode.values()) {
            if (devMode.getDevType() == intDevMode) {
                setDevMode(devMode);
                return;
            }
        }
    }

    @Override
    public void setDevType(DevType type) {
        DataCenter.getInstance().getSettings().setDevType(type);
    }

    @Override
    public void setDirectDownloadMode(boolean directDownload) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setDirectDownloadMode directDownload: " + directDownload);
        DataCenter.getInstance().getConnectionInfo().setDirectDownloadMode(directDownload ? 1 : 0);
    }

    @Override
    public void setEntryUuid(long entryUuid) {
        DataCenter.getInstance().getSettings().setEntryUuid(entryUuid);
    }

    @Override
    public void setEnv(LPEnv env) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setEnv: " + env.ordinal());
        DataCenter.getInstance().getSettings().env = env;
    }

    @Override
    public void setFileTransferAction(FileTransferAction action) {
        APPListenerHelper.getInstance().setFileTransferAction(action);
    }

    /**
     * The setting is stored first, and the packet carries the frame rate read back from stream
     * state.
     */
    @Override
    public synchronized void setFrameRate(PlayFrameRate rate) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setFrameRate:" + rate);
        DataCenter.getInstance().getStreamState().setFrameRate(rate);
        if (GameFlowManager.getInstance().isPlaying()) {
            byte[] data = PacketCreator.createFrameRateAdjust(DataCenter.getInstance().getStreamState().frameRate);
            PlayerControl.getInstance().getConnection().sendControlPacket(data);
        }
    }

    /**
     * Maps true to FULL and false to FIX.
     */
    @Override
    public synchronized void setFullScreenMode(boolean fullScreen) {
        setScreenMode(fullScreen ? EScreenMode.FULL : EScreenMode.FIX);
    }

    @Override
    public void setGameDataListener(OnGameDataListener listener) {
        APPListenerHelper.getInstance().addOnGameDataListener(listener);
    }

    @Override
    public synchronized void setGameParams(GameType type, String params) {
        DataCenter.getInstance().getSettings().addExtraParam(type, params);
    }

    @Override
    public void setGameType(int gameType) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setGameType:" + gameType);
        DataCenter.getInstance().getSettings().setGameType(gameType);
    }

    @Override
    public void setGameVibrate(boolean open) {
        InputVibrator.getInstance().setGameVibrate(open);
    }

    @Override
    public synchronized void setIpV6Priority(boolean priority) {
        DataCenter.getInstance().getSettings().setIpV6Priority(priority);
    }

    @Override
    public void setJoinMethod(PlayMode mode) {
        DataCenter.getInstance().getSettings().setJoinMode(mode);
    }

    @Override
    public void setKeyEventHandleInSDK(boolean handleInSDK) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setKeyEventHandleInSDK:" + handleInSDK);
        DataCenter.getInstance().getSettings().setKeyEventHandleInSdk(handleInSDK);
    }

    /**
     * Times the mapping load and logs the time together with the JSON.
     */
    @Override
    public void setKeyEventRemapping(String json) {
        long currentTimeMillis = System.currentTimeMillis();
        DeviceKeyMapper.getInstance().loadMapping(json);
        VIULogger.water(VIULogger.WATER, TAG,
                "API-> SDKManager DeviceKeyEventMapping time = " + (System.currentTimeMillis() - currentTimeMillis)
                + ", json = " + json);
    }

    @Override
    public void setLogAdapter(LogAdapter adapter) {
        VIULogger.addAdapter(adapter);
    }

    @Override
    public synchronized void setLogPath(String logPath) {
        DataCenter.getInstance().getConnectionInfo().setLogPath(logPath);
    }

    @Override
    public void setMeetingId(String meetingId) {
        DataCenter.getInstance().getSettings().setMeetingId(meetingId);
    }

    @Override
    public void setMouseRelativeMode(boolean relative) {
        DataCenter.getInstance().getSettings().setRelativeMode(relative);
    }

    @Override
    public void setNativeFullScreen(boolean fullScreen) {
        DataCenter.getInstance().getSettings().setNativeFullScreen(fullScreen);
    }

    /**
     * Works only when isMigu is true. On any protocol other than 1, the RTC priority is reset to
     * default, priority checking is turned off and a failure is reported. Otherwise the mapped
     * priority is applied and checking is turned on.
     */
    @Override
    public void setNetworkPriority(NetworkPriority priority) {
        VIULogger.water(VIULogger.WATER, TAG,
                "API-> setNetworkPriority0: networkPriority = " + priority + ", isMigu = "
                + NetApiConfig.getInstance().isMigu() + ", getProtocol = " + RtcConfig.getProtocolType());
        if (!NetApiConfig.getInstance().isMigu()) {
            VIULogger.water(VIULogger.WATER, TAG, "API-> setNetworkPriority: not Migu bizId error!");
            return;
        }
        if (RtcConfig.getProtocolType() != 1) {
            VRtcContext.setNetworkPriorityDefault();
            PlayerControl.getInstance().setPriorityChecking(false);
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_GAME_STATUS_NETWORK_PRIORITY_FAILED_STATUS,
                    "咪咕流量加速失败");
            return;
        }
        boolean playing = GameFlowManager.getInstance().isPlaying();
        VRtcContext.setNetworkPriority(toRtcNetworkPriority(priority));
        PlayerControl.getInstance().setPriorityChecking(true);
        // A running stream is reconnected without a full restart so the new priority takes effect.
        if (playing) {
            PlayerControl.getInstance().reconnect(false);
        }
        VIULogger.water(VIULogger.WATER, TAG,
                "API-> setNetworkPriority1: networkPriority = " + priority + ", isPlaying = " + playing
                + ", isCellularNetworkEnable = " + NetWorkUtils.isCellularNetworkEnable());
    }

    @Override
    public void setNoFreeVPad(boolean noFree) {
        DataCenter.getInstance().getSettings().setNoFreeVPad(noFree);
    }

    /**
     * Stores the audio scene and listener, then registers this object with VRtcContext so audio
     * callbacks reach the listener.
     */
    @Override
    public void setOnAudioDataListener(OnAudioDataListener listener, EDataScene scene) {
        DataCenter.getInstance().getStreamState().setAudioScene(scene);
        APPListenerHelper.getInstance().setOnAudioDataListener(listener);
        VRtcContext.setAudioDataListener(this);
    }

    @Override
    public void setOnCatonListener(OnCatonListener listener) {
        APPListenerHelper.getInstance().addOnOnCatonListener(listener);
    }

    @Override
    public void setOnCloudTaskListener(OnCloudTaskListener listener) {
        APPListenerHelper.getInstance().addOnCloudTaskListener(listener);
    }

    @Override
    public synchronized void setOnErrorListener(OnPlayErrorListener listener) {
        VIULogger.water(VIULogger.DEBUG, TAG, "API-> setOnErrorListener");
        APPListenerHelper.getInstance().addOnPlayErrorListener(listener);
    }

    /**
     * The force-quit listener is held by DebugBridge, not by APPListenerHelper.
     */
    @Override
    public void setOnForceQuitListener(OnForceQuitListener listener) {
        DebugBridge.setForceQuitListener(listener);
    }

    @Override
    public void setOnFrameInfoListener(OnFrameInfoListener listener) {
        APPListenerHelper.getInstance().addOnOnFrameInfoListener(listener);
    }

    @Override
    public void setOnFrameRenderedListener(OnFrameRenderedListener listener) {
        APPListenerHelper.getInstance().addOnFrameRenderedListener(listener);
    }

    @Override
    public void setOnGamePadDataBackListener(OnGamePadDataListener listener) {
        APPListenerHelper.getInstance().addOnGamePadDataListener(listener);
    }

    @Override
    public void setOnGenericMotionListener(View.OnGenericMotionListener listener) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setOnGenericMotionListener");
        APPListenerHelper.getInstance().setOnGenericMotionListener(listener);
    }

    @Override
    public void setOnInputControllerListener(OnInputControllerListener listener) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setOnInputControllerListener");
        APPListenerHelper.getInstance().addOnInputControllerListener(listener);
    }

    @Override
    public synchronized void setOnNetStatusListener(OnPlayNetStatusListener listener) {
        VIULogger.water(VIULogger.DEBUG, TAG, "API-> setOnNetStatusListener");
        APPListenerHelper.getInstance().addOnPlayNetStatusListener(listener);
    }

    @Override
    public void setOnPermissionCallback(OnPermissionListener listener) {
        APPListenerHelper.getInstance().addOnPermissionListener(listener);
    }

    @Override
    public synchronized void setOnPreparedListener(OnPlayPreparedListener listener) {
        VIULogger.water(VIULogger.DEBUG, TAG, "API-> setOnPreparedListener");
        APPListenerHelper.getInstance().addOnPlayPreparedListener(listener);
    }

    @Override
    public synchronized void setOnReleasedListener(OnPlayReleasedListener listener) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setOnReleasedListener");
        APPListenerHelper.getInstance().addOnPlayReleasedListener(listener);
    }

    @Override
    public void setOnSensorListener(OnSensorListener listener) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setOnSensorListener");
        SensorHelper.getInstance().setOnSensorListener(listener);
    }

    @Override
    public void setOnStatsReportListener(OnStatsReportListener listener) {
        APPListenerHelper.getInstance().addOnStatsReportListener(listener);
    }

    @Override
    public void setOnStatusExListener(OnPlayStatusExListener listener) {
        VIULogger.water(VIULogger.DEBUG, TAG, "API-> setOnStatusExListener");
        APPListenerHelper.getInstance().addOnPlayStatusExListener(listener);
    }

    @Override
    public synchronized void setOnStatusListener(OnPlayStatusListener listener) {
        VIULogger.water(VIULogger.DEBUG, TAG, "API-> setOnStatusListener");
        APPListenerHelper.getInstance().addOnPlayStatusListener(listener);
    }

    @Override
    public void setOnStreamDataListener(OnPlayStreamDataListener listener) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setOnStreamDataListener");
        APPListenerHelper.getInstance().setOnStreamDataListener(listener);
    }

    @Override
    public void setOnStreamDataListener(OnPlayStreamDataListener listener, EDataScene scene) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setOnStreamDataListenerEDataScene: " + scene);
        // In the before-decode scene, local decoding is switched off for the rest of the session,
        // because the app receives the encoded frames through decodeFrame.
        if (scene == EDataScene.DATA_SCENE_BEFORE_DECODE) {
            disableDecodeFlow();
        }
        DataCenter.getInstance().getStreamState().setVideoScene(scene);
        VRtcContext.setVideoDecodeListener(this);
        APPListenerHelper.getInstance().setOnStreamDataListener(listener);
    }

    @Override
    public void setOnStreamParamsListener(OnPlayStreamParamsListener listener) {
        APPListenerHelper.getInstance().addOnPlayStreamParamsListener(listener);
    }

    @Override
    public void setOnVibrateDataListener(OnVibrateDataListener listener) {
        APPListenerHelper.getInstance().addOnVibrateListener(listener);
    }

    /**
     * Also marks that the app chose an orientation itself.
     */
    @Override
    public void setOrientation(PlayOrientation orientation) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setOrientation:" + orientation);
        DataCenter.getInstance().getStreamState().setOrientation(orientation);
        DataCenter.getInstance().getStreamState().setHasCalledOrientation(true);
    }

    @Override
    public void setPhysicalInputDeviceDisable(boolean disable) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setPhysicalInputDeviceDisable physicalInputDeviceDisable: " + disable);
        DataCenter.getInstance().getConnectionInfo().setPhysicalInputDeviceDisable(disable);
    }

    /**
     * The preference is passed to DebugBridge under a fixed command key together with the flag.
     */
    @Override
    public void setPreferHEVC(boolean prefer) {
        DebugBridge.handleCommand("8DF20A61-298E-4696-A1ED-22C51E47CDCF2009", Boolean.valueOf(prefer), null, null, null);
    }

    /**
     * Stores the level both as the app's chosen level and as the stream level. Once the flow has
     * passed init the display level is updated, and while playing the desired size is sent as a
     * resolution change. prepare may later lower the stream level again.
     */
    @Override
    public synchronized void setQuality(PlayQualityLevel level) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setQuality:" + level);
        DataCenter.getInstance().getSettings().appQualityLevel = level;
        DataCenter.getInstance().getStreamState().setQualityLevel(level);
        if (GameFlowManager.getInstance().getState().ordinal() > GameStatus.init.ordinal()) {
            CloudDataHelper.updateDisplayLevel();
        }
        if (GameFlowManager.getInstance().isPlaying()) {
            int[] size = SystemUtils.getDesiredSize();
            PlayerControl.getInstance().getConnection().sendControlPacket(PacketCreator.createResolutionAdjust(size[0], size[1]));
        }
    }

    @Override
    public void setRenderTarget(LightPlayView view, Activity activity) {
        attachRenderView(view, activity);
    }

    @Override
    public void setReportExtraParams(ReportParams params) {
        DataCenter.getInstance().getSettings().setReportParams(params);
    }

    @Override
    public void setResource(Resources resources, String packageName) {
        ComponentManager.getInstance().setResource(resources, packageName);
        ResourceManager.setResource(resources, packageName);
    }

    @Override
    public void setRoom(int room) {
        DataCenter.getInstance().getSettings().setRoomPriority(room);
    }

    @Override
    public void setSaturationRatio(float ratio) {
        VRtcContext.setSaturationRatio(ratio);
    }

    /**
     * The mode is stored, and full screen is updated on the view only while playing.
     */
    @Override
    public synchronized void setScreenMode(EScreenMode mode) {
        VIULogger.water(VIULogger.WATER, TAG,
                new StringBuilder().append("API-> setFullScreenMode:").append(mode == EScreenMode.FULL).toString());
        DataCenter.getInstance().getStreamState().setScreenMode(mode);
        if (GameFlowManager.getInstance().isPlaying()) {
            ViewManager.getInstance().updateFullScreen();
        }
    }

    @Override
    public void setSessionId(String sessionId) {
        DataCenter.getInstance().getSettings().setSessionId(sessionId);
    }

    @Override
    public void setSessionTimeout(int first, int second, int third, OnAsyncTaskCallback callback) {
        SessionOptionHelper.getInstance().setSessionTimeout(first, second, third, callback);
    }

    @Override
    public void setSharpRatio(int ratio) {
        VRtcContext.setSharpRatio(ratio);
    }

    @Override
    public void setSpeedAdjustListener(IDownloadLimitListener listener) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setSpeedAdjustListener");
        SpeedAdjusterHelper.getInstance().setLimitListener(listener);
    }

    @Override
    public void setStreamFitType(PlayStreamFitType type) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setStreamFitType" + type.name());
        DataCenter.getInstance().getSettings().setPlayStreamFitType(type);
    }

    /**
     * Null level, frame rate or bit rate keep their stored values, but kbps is always written. The
     * packet carries the desired size, the stream state's resulting bitrate and its fps setting,
     * and is sent even when no game is playing.
     */
    @Override
    public void setStreamParams(PlayQualityLevel level, PlayFrameRate frameRate, PlayBitRate bitRate, int kbps) {
        VIULogger.water(VIULogger.WATER, TAG,
                "API-> setStreamParams: size = " + level + ", fps=" + frameRate + ", BitRate=" + bitRate + ", kbps=" + kbps);
        if (level != null) {
            DataCenter.getInstance().getStreamState().setQualityLevel(level);
        }
        if (frameRate != null) {
            DataCenter.getInstance().getStreamState().setFrameRate(frameRate);
        }
        if (bitRate != null) {
            DataCenter.getInstance().getStreamState().setBitRate(bitRate);
        }
        DataCenter.getInstance().getStreamState().setBitrateKbps(kbps);
        int[] size = SystemUtils.getDesiredSize();
        PlayerControl.getInstance().getConnection().sendControlPacket(PacketCreator.createStreamParamsData(size[0], size[1],
                DataCenter.getInstance().getStreamState().getBitrate(),
                DataCenter.getInstance().getStreamState().fpsSetting));
    }

    @Override
    public void setStreamProtocol(int protocol) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setStreamProtocol: " + protocol);
        DataCenter.getInstance().getSettings().setStreamProtocol(protocol);
    }

    /**
     * The play modes are always stored. While playing, a set-host-method message tells the server,
     * and its reply may switch codecs.
     */
    @Override
    public void setSupportPlayMode(List<PlayMode> modes) {
        DataCenter.getInstance().getSettings().setPlayModes(modes);
        if (GameFlowManager.getInstance().isPlaying()) {
            String requestId = NetworkSessionHelper.newRequestId();
            Zennorio.CGMessage message = MessageBuilder.buildSetHostMethodMessage(requestId);
            NetworkManager.getInstance()
                    .sendMessage(requestId, message.cmdtype, MessageNano.toByteArray(message), new NetworkApi.NetworkCallback() {
                @Override
                public void onResponse(int code, Object response, NetworkError error) {
                    Zennorio.CGRspSetHostMethod method = (Zennorio.CGRspSetHostMethod) response;
                    VIULogger.water(VIULogger.WATER, SDKManager.TAG, "resp body:" + SystemUtils.cleanString(method.toString()));
                    // A non-zero error code or a timeout is reported as a failed codec change. A
                    // decodeExchange of 0 means the codec stays as it is.
                    if (method.result.errcode != 0) {
                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_CHANGE_CODEC_FAILED);
                    } else {
                        if (method.decodeExchange == 0) {
                            VIULogger.water(VIULogger.WATER, SDKManager.TAG, "no need to change codec");
                            return;
                        }
                        VIULogger.water(VIULogger.WATER, SDKManager.TAG, "start change codec to " + method.decodeInfo.decodeType);
                        PlaySessionData session = DataCenter.getInstance().getLsSession();
                        boolean isH265 = true;
                        // The session is marked as changing codec before PlayerControl is told,
                        // and useH265 is updated only under protocol type 1.
                        session.setStartChangeCodec(true);
                        PlayerControl.getInstance().onCodecChange();
                        if (RtcConfig.getProtocolType() == 1) {
                            DataCenter.getInstance().getLsSession().useH265 = method.decodeInfo.decodeType == 1;
                        }
                        StreamConnection connection = StreamFactory.getConnection();
                        if (connection != null) {
                            // isH265 is always true here, so the connection is muted exactly when
                            // the new decode type is 1.
                            connection.setMuted(method.decodeInfo.decodeType != 1 ? false : isH265);
                        }
                    }
                }

                @Override
                public void onTimeout(NetworkError error) {
                    AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_CHANGE_CODEC_FAILED);
                }
            });
        }
    }

    @Override
    public void setTargetUuid(long targetUuid) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> SDKManager setTargetUuid = " + targetUuid);
        DataCenter.getInstance().getSettings().setTargetUuid(targetUuid);
    }

    @Override
    public void setTrafficStatsUid(int uid) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setTrafficStatsUid: " + uid);
        DataCenter.getInstance().getMonitor().setTrafficStatsUid(uid);
    }

    @Override
    public void setUserPolicy(int policy) {
        DataCenter.getInstance().getSettings().setUserPolicy(policy);
    }

    @Override
    public synchronized void setVibrate(boolean open) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setVibrate,open:" + open);
        DataCenter.getInstance().getMonitor().setVibrate(open);
        InputVibrator.getInstance().setVibrate(open);
    }

    /**
     * Clamps to the range 0 to 100, so 150 becomes 100 and -5 becomes 0. The clamped value is
     * stored and, while playing, sent.
     */
    @Override
    public void setVolume(int volume) {
        int max = Math.max(0, Math.min(100, volume));
        DataCenter.getInstance().getSettings().setVolume(max);
        if (GameFlowManager.getInstance().isPlaying()) {
            byte[] data = PacketCreator.createVolumeData(max);
            PlayerControl.getInstance().getConnection().sendControlPacket(data);
        }
    }

    @Override
    public void setWallPaperID(long wallPaperId) {
        DataCenter.getInstance().getSettings().setWallPaperId(wallPaperId);
    }

    @Override
    public void setWifiLowLatency(boolean lowLatency) {
        DataCenter.getInstance().getSettings().setWifiLowLatency(lowLatency);
    }

    /**
     * The setting is stored, and while playing the packet carries 1 to show the cursor or 2 to
     * hide it.
     */
    @Override
    public void showCursor(boolean show) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> setShowCursor:" + show);
        DataCenter.getInstance().getConnectionInfo().setShowCursor(show);
        if (GameFlowManager.getInstance().isPlaying()) {
            PlayerControl.getInstance().getConnection().sendControlPacket(PacketCreator.createCursorPacket(show ? 1 : 2));
        }
    }

    /**
     * When starting, the listener is set before recording begins. When stopping, recording stops
     * first and then the given listener is set.
     */
    @Override
    public void startAudioRecord(boolean isStart, OnAudioListener listener) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> startAudioRecord() isStart: " + isStart);
        if (isStart) {
            AudioRecordHelper.getInstance().setOnAudioListener(listener);
            AudioRecordHelper.getInstance().startRecord(false);
        } else {
            AudioRecordHelper.getInstance().stopRecord();
            AudioRecordHelper.getInstance().setOnAudioListener(listener);
        }
    }

    @Override
    public void startDirectConnect(String params) {
        startDirectConnect(params, null, null);
    }

    /**
     * Switches to stream protocol 2, creates the stream connection, and takes region, flow id,
     * port and token from the JSON params. JSON errors are swallowed and reported as a params
     * error exception, while a non-numeric port throws. Every throwable is rethrown unchecked.
     */
    @Override
    public void startDirectConnect(String params, LightPlayView view, Activity activity) {
        try {
            setStreamProtocol(2);
            StreamFactory.createStreamConnection();
            ScanCodeEntity entity = null;
            try {
                entity = (ScanCodeEntity) new Gson().fromJson(params, new TypeToken<ScanCodeEntity>() {}.getType());
            } catch (Exception exception) {}
            if (entity == null) {
                throw new Exception("params error\uff0cplease checkout out");
            }
            DataCenter.getInstance().getSettings().setScanCodeEntity(entity);
            NetApiConfig.getInstance().setRegion(entity.getAdd());
            DataCenter.getInstance().getLsSession().setFlowId(entity.getFlowId());
            NetApiConfig.getInstance().setPort(Integer.parseInt(entity.getPort()));
            DataCenter.getInstance().getSettings().setAppToken(entity.getAToken());
            // The direct-connect stage is posted before the view is set. The view and activity may
            // be null when called through the one-argument overload.
            EventBusManager.getInstance().post(new FlowStageEvent(FlowStageEvent.Stage.STARTDIRECTCONNECT));
            ViewManager.getInstance().setTargetContainer(view, activity);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The view is not attached, since both arguments are null, and this object is registered as
     * the video decode listener only after the start event has been posted.
     */
    @Override
    public void startPlay() {
        startPlay(null, null);
        VRtcContext.setVideoDecodeListener(this);
    }

    /**
     * With a direct link, the host stored by prepare is parsed as the game id and may throw on
     * non-numeric text. The view is attached only when both arguments are non-null, and
     * ResourceManager is attached even when the activity is null.
     */
    @Override
    public synchronized void startPlay(LightPlayView view, Activity activity) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> startPlay");
        if (DirectLink.getDirectEnabled()) {
            setupDirectGame(Integer.parseInt(DirectLink.directHost));
        }
        if (view != null && activity != null) {
            attachRenderView(view, activity);
        }
        ResourceManager.attach(DataCenter.getInstance().getSettings().appContext, activity);
        EventBusManager.getInstance().post(new FlowStageEvent(FlowStageEvent.Stage.STARTPLAY));
    }

    @Override
    public void startRecording() {
        VIULogger.water(VIULogger.WATER, TAG, "API-> startRecording");
        byte[] data = PacketCreator.createStartRecording();
        PlayerControl.getInstance().getConnection().sendControlPacket(data);
    }

    /**
     * Needs a non-null activity, whose application context replaces the app context in settings.
     * The view is attached, the game view started and touch enabled.
     */
    @Override
    public void startRender(LightPlayView view, Activity activity) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> startRenderView");
        attachRenderView(view, activity);
        ViewManager.getInstance().startGame();
        ViewManager.getInstance().enableTouch(true);
        DataCenter.getInstance().getSettings().appContext = activity.getApplicationContext();
    }

    @Override
    public void startScreenshot(OnScreenshotCallBack callBack) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> startScreenshot");
        PlayerControl.getInstance().startScreenshot(callBack);
    }

    /**
     * Expects a view attached to ViewManager; it shows the tips view and enables dragging.
     */
    @Override
    public void startZoom() {
        ViewManager.getInstance().getView().showTipsView();
        ViewManager.getInstance().getView().setDragOnTouchListener();
    }

    @Override
    public void stopRecording() {
        VIULogger.water(VIULogger.WATER, TAG, "API-> stopRecording");
        byte[] data = PacketCreator.createStopRecording();
        PlayerControl.getInstance().getConnection().sendControlPacket(data);
    }

    /**
     * Reverses startZoom on the same attached view.
     */
    @Override
    public void stopZoom() {
        ViewManager.getInstance().getView().hideTipsView();
        ViewManager.getInstance().getView().cancelDragOnTouchListener();
    }

    @Override
    public void tryH264(boolean tryH264) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> tryH264: " + tryH264);
        DataCenter.getInstance().getSettings().setTryH264(tryH264);
    }

    /**
     * Only logs the call; the session is torn down through release.
     */
    @Override
    public synchronized void uninit() {
        VIULogger.water(VIULogger.WATER, TAG, "API-> uninit");
    }

    /**
     * The base info is stored before PlayerControl sends the update, so the update reads the new
     * values.
     */
    @Override
    public void updateBaseInfo(JSONObject baseInfo, BaseCallBack callBack) {
        DataCenter.getInstance().getSettings().setBaseInfo(baseInfo);
        PlayerControl.getInstance().updateBaseInfo(callBack);
    }

    /**
     * Unlike setAppToken, a null token is passed to settings as null.
     */
    @Override
    public synchronized void updateToken(String appToken) {
        VIULogger.water(VIULogger.WATER, TAG, "API-> updateToken,"
                + String.format("appToken:%s", TextUtils.isEmpty(appToken) ? appToken : "***"));
        DataCenter.getInstance().getSettings().setAppToken(appToken);
    }

    @Override
    public void uploadLocalLog(IUploadListener listener) {
        LocalLogUploader.uploadLogs(listener);
    }

    @Override
    public void useSDKInputUi(boolean use) {
        DataCenter.getInstance().getSettings().setEnableSdkIme(use);
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and has no effect at run time, so the
        // original throwable, checked or not, is thrown unchanged. Callers write throw
        // sneakyThrow(...) only to satisfy the compiler, because this method never returns
        // normally.
        throw (T) thrown;
    }
}
