/*
 * Drives the stage between stream setup and play. onStart opens the stream connection, creates the
 * GSM, LS and stream-info controllers, and arms a total AVC timeout plus an optional join-meeting
 * timeout. onTick polls the controllers: it enables GSM once LS is connected, and it calls
 * onFrameDisplayed once a frame has arrived and the session is active or the media type is 16. The
 * LS callback can switch status or ask for decode info, and the stream listener can rebuild the
 * connection on the main thread. onStop stops and nulls all three controllers and removes both
 * timeouts, and the released flag makes any queued rebuild return early.
 */
package com.draletro.core.gameFlow.status;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.draletro.adapter.contract.StreamFactory;
import com.draletro.adapter.xrtc.net_checker.ReachableChecker;
import com.draletro.core.api.ApiConfig;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.PlaySessionData;
import com.draletro.core.datacenter.StreamState;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.gameFlow.AbstractGameStatus;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.gameFlow.status.subGameStatus.GsmController;
import com.draletro.core.gameFlow.status.subGameStatus.LsController;
import com.draletro.core.gameFlow.status.subGameStatus.StreamInfoUpdater;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.MessageBuilder;
import com.draletro.core.helper.StartOverTimer;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.utils.ThrowableUtils;
import com.draletro.play.binding.input.InputBindingManager;
import com.draletro.play.binding.video.ViewManager;
import com.draletro.play.preferences.PlayerConfig;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.StartupTimer;
import com.draletro.player.PlayerControl;

public class GsmAndLsStatus extends AbstractGameStatus {
    /**
     * Created in onStart and nulled in onStop; onTick checks this field and lsStatus for null, so
     * a tick outside that window does nothing.
     */
    private GsmController sessionStatus;

    private LsController lsStatus;

    private StreamInfoUpdater streamStatus;

    /**
     * Set false in onStart and true in onStop; volatile because the runnable posted by
     * onLsConnectRequested reads it later on the main thread.
     */
    private volatile boolean released = false;

    private StreamInfoUpdater.StreamListener streamListener = new StreamInfoUpdater.StreamListener() {
        @Override
        public void onDecodeExchanged() {
            VIULogger.water(VIULogger.DEBUG, "GameStatus_startGsmAndL", "onStreamTypeChanged");
            // Only flags the change in settings; the connection itself is left as it is.
            DataCenter.getInstance().getSettings().setStreamChanged(true);
        }

        @Override
        public void onGameStatusReady() {
            VIULogger.water(VIULogger.DEBUG, "GameStatus_startGsmAndL", "onReqLsConnect");
            // A ready game status leads to a full teardown and rebuild of the player connection in
            // onLsConnectRequested.
            onLsConnectRequested();
        }
    };

    @Override
    public void onCreate() {
        // Records the stage start time, which is paired with setGsmAndLsEnd in onFrameDisplayed,
        // and sets the LS hold duration to Integer.MAX_VALUE.
        StartupTimer.getInstance().setGsmAndLsStart(System.currentTimeMillis());
        DataCenter.getInstance().getLsSession().setHoldDuration(Integer.MAX_VALUE);
    }

    @Override
    public void onStart() {
        // Reset so that a restarted status can run main-thread rebuilds again after an earlier
        // onStop.
        released = false;

        // Opens the stream connection, applies the player config from the app context and starts
        // the game view before any controller exists.
        StreamFactory.createStreamConnection();
        PlayerControl.getInstance().applyConfig(PlayerConfig.from(DataCenter.getInstance().getSettings().appContext));
        ViewManager.getInstance().startGame();

        sessionStatus = new GsmController();

        lsStatus = new LsController();

        streamStatus = new StreamInfoUpdater();

        // GSM starts disabled and stays so until onTick sees LS connected.
        sessionStatus.setEnabled(false);
        // The callback returns true for every message, so unknown what values are consumed and
        // ignored.
        lsStatus.start(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // what 1 switches the game status, what 2 is forwarded to the stream updater
                switch (msg.what) {
                    case 1: {
                        switchTo((GameStatus) msg.obj);
                        break;
                    }
                    case 2: {
                        // Guards against onStop having already nulled the field.
                        if (streamStatus != null) {
                            streamStatus.requestDecodeInfo();
                        }
                        break;
                    }
                }
                return true;
            }
        });
        sessionStatus.start();
        // Attached after LS and GSM have started; its callbacks lead to the settings flag or to
        // onLsConnectRequested.
        streamStatus.setListener(streamListener);

        long totalTimeout = ApiConfig.getTotalAvcTimeout();
        VIULogger.water(VIULogger.WATER, "GameStatus_startGsmAndL", "set total avc timeout: " + totalTimeout + "ms");
        // When TOTAL_AVC fires, the callback works out how far startup got and posts at most one
        // report of its own: not connected (split by whether LS was launched, followed by a
        // reachability check), connected but no frame, frame but not ready, or ready but session
        // inactive. The frame and render cases are each split by whether the LS session is active.
        TimeoutManager.getInstance().register(TimeoutKeys.TOTAL_AVC, totalTimeout,
                new TimeoutCallback() {
                    @Override
                    public void onTimeout(String key, long spend) {
                        try {
                            if (lsStatus != null) {
                                if (!lsStatus.isConnected()) { // 未完成连接握手
                                    // Read once and used both in the report text and to choose the
                                    // reachability check; a null status gives an empty name.
                                    StreamState.ConnectStatus status = DataCenter.getInstance().getStreamState().getConnectStatus();
                                    if (!lsStatus.isLaunched()) { // 未触发LS连接
                                        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_STREAM_TERMINATE_OTHER_CASES,
                                                "未启动AVC连接导致失败: " + (status != null ? status.name() : ""));
                                    } else { // 尝试置换资源后连接失败
                                        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_FAILED_AFTER_REALLOC,
                                                "尝试置换资源后连接失败: " + (status != null ? status.name() : ""));
                                    }
                                    reportNetCheck(status);
                                } else { // 完成连接握手
                                    if (!lsStatus.isFrameReceived()) {
                                        if (DataCenter.getInstance().getLsSession().isSessionActive()) {
                                            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_IPUT_FIRST_FRAME_AFTER_RENDER_NOTIFY_TIMEOUT,
                                                    "收到渲染通知，接收第一帧视频超时");
                                        } else {
                                            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_IPUT_FIRST_FRAME_TIMEOUT,
                                                    "未收到渲染通知，接收第一帧视频超时");
                                        }
                                    } else if (!lsStatus.isReady()) {
                                        if (DataCenter.getInstance().getLsSession().isSessionActive()) {
                                            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RENDER_AFTER_RENDER_NOTIFY_TIMEOUT,
                                                    "收到渲染通知，渲染第一帧视频超时");
                                        }else {
                                            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RENDER_TIMEOUT,
                                                    "未收到渲染通知，渲染第一帧视频超时");
                                        }
                                    } else {
                                        // Every startup step passed, so a report is posted only if
                                        // the LS session is still not active.
                                        if (!DataCenter.getInstance().getLsSession().isSessionActive()) {
                                            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_GSM_NOTIFY_RSP_TIMEOUT,
                                                    "未收到渲染通知");
                                        }
                                    }
                                }
                            } else if (!DataCenter.getInstance().getLsSession().isSessionActive()) {
                                // lsStatus was cleared by onStop; a report is still posted when
                                // the session is inactive.
                                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_GSM_NOTIFY_RSP_TIMEOUT,
                                        "未收到渲染通知");
                            }
                        } catch (Exception e) {
                            // Any exception during classification is posted as its own report with
                            // the stack trace, so the timeout callback does not throw.
                            e.printStackTrace();
                            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_TRY_FIX_WATCH,
                                    "GameStatus_startGsmAndL" + ThrowableUtils.getStackTraceString(e));
                        }
                    }
        });

        // padCount is taken as seconds: 30 registers a 30000 ms join_meeting_failure timeout, and
        // zero or a negative value registers none. The cast to long before multiplying keeps large
        // counts from overflowing int.
        int padCount = DataCenter.getInstance().getLsSession().getPadCount();
        if (padCount > 0) {
            VIULogger.water(VIULogger.WATER, "GameStatus_startGsmAndL", "set join meeting total timeout: " + padCount + "s");
            TimeoutManager.getInstance().register("join_meeting_failure", ((long) padCount) * 1000,
                    new TimeoutCallback() {
                        @Override
                        public void onTimeout(String key, long spend) {
                            NetworkManager.reportJoinMeetingFailure();
                        }
                    });
        }
    }

    @Override
    public void onStop() {
        // Set first so that a rebuild already queued on the main thread returns early.
        released = true;
        if (sessionStatus != null) {
            sessionStatus.stop();
            sessionStatus = null;
        }
        if (lsStatus != null) {
            lsStatus.stop();
            lsStatus = null;
        }
        if (streamStatus != null) {
            streamStatus.unregister();
            streamStatus = null;
        }

        // Both keys are unregistered even when join_meeting_failure was never registered.
        TimeoutManager.getInstance().unregister(TimeoutKeys.TOTAL_AVC);
        TimeoutManager.getInstance().unregister("join_meeting_failure");
    }

    /**
     * Picks the port to probe from the connect status the stream stalled at. launch probes the
     * control port, webrtc_signal_connect probes the capture port, and ready_first_frame probes
     * nothing. Any other status, null included, probes the signal port. Every probe targets the LS
     * host IP and runs only when that IP is non-empty and the port is positive.
     */
    private void reportNetCheck(StreamState.ConnectStatus status) {
        if(status == StreamState.ConnectStatus.launch) {
            ReportCode report = ReportCode.CODE_LS_LAUNCH_NET_CHECK;
            String ip = null;
            int port = 0;
            PlaySessionData playSessionData = DataCenter.getInstance().getLsSession();
            if(playSessionData != null) {
                ip = playSessionData.getLsHostIp();
                port = playSessionData.getControlPort();
            }
            if(!TextUtils.isEmpty(ip) && port > 0) {
                ReachableChecker.Builder.create().setLogPrefix("ls launch").setAppReport(report).build().check(ip, port);
            }
        } else if(status == StreamState.ConnectStatus.webrtc_signal_connect) {
            ReportCode report = ReportCode.CODE_SIGNAL_WSS_NET_CHECK;
            String ip = null;
            int port = 0;
            PlaySessionData playSessionData = DataCenter.getInstance().getLsSession();
            if(playSessionData != null) {
                ip = playSessionData.getLsHostIp();
                port = playSessionData.getCapturePort();
            }
            if(!TextUtils.isEmpty(ip) && port > 0) {
                ReachableChecker.Builder.create().setLogPrefix("signal wss").setAppReport(report).build().check(ip, port);
            }
        } else if(status == StreamState.ConnectStatus.ready_first_frame) {
        } else {
            ReportCode report = ReportCode.CODE_P2P_UDP_NET_CHECK;
            String ip = null;
            int port = 0;
            PlaySessionData playSessionData = DataCenter.getInstance().getLsSession();
            if(playSessionData != null) {
                ip = playSessionData.getLsHostIp();
                port = playSessionData.getSignalPort();
            }
            if(!TextUtils.isEmpty(ip) && port > 0) {
                ReachableChecker.Builder.create().setLogPrefix("p2p websocket").setAppReport(report).build().check(ip, port);
            }
        }
    }

    @Override
    public void onTick(long currentTime) {
        // Nothing to do before onStart or after onStop.
        if (sessionStatus == null || lsStatus == null) {
            return;
        }

        // A received frame counts as displayed when the LS session is active or the media type is
        // 16. This check comes first, so GSM enabling is skipped on that tick.
        if (lsStatus.isFrameReceived()
                && (DataCenter.getInstance().getLsSession().isSessionActive()
                || DataCenter.getInstance().getSettings().getMediaType() == 16)) {
            onFrameDisplayed();
        } else if (!sessionStatus.isEnabled() && lsStatus.isConnected()) {
            sessionStatus.setEnabled(true);
        }
    }

    /**
     * Rebuild order on the main thread: stop the player, recreate the connection, reapply config,
     * refresh the render view, and only then restart LS on the new connection.
     */
    private void onLsConnectRequested() {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // Skips the rebuild if onStop ran after it was posted.
                if (released) {
                    return;
                }

                PlayerControl.getInstance().stop();
                StreamFactory.recreateConnection();
                PlayerControl.getInstance().applyConfig(PlayerConfig.from(DataCenter.getInstance().getSettings().appContext));
                ViewManager.getInstance().refreshRenderView();
                if (lsStatus != null) {
                    lsStatus.restart();
                } else {
                    VIULogger.water(VIULogger.ERROR, "GameStatus_startGsmAndL", "onStreamTypeChanged ERROR! mGameStatus_startLS is null!!!");
                }
            }
        });
    }

    /**
     * Called from onTick on each qualifying tick. It records input-device presence, registers
     * input on the main thread, releases the start-over timer, posts the frame-display report with
     * FPS data and ends by switching to playing.
     */
    void onFrameDisplayed() {
        // An inputDeviceState of exactly 1 marks input devices as present.
        DataCenter.getInstance().getConnectionInfo().setExistInputDevices(DataCenter.getInstance().getSettings().inputDeviceState == 1);
        // 发送连接成功事件
        if (DataCenter.getInstance().getConnectionInfo().isExistInputDevices()) {
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2023, 0, 0 , 0, "检测到设备连接");
        }

        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                ViewManager.getInstance().registerInputListener();
            }
        });

        StartOverTimer.getInstance().release("GameStatus_startGsmAndL_1");

        AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_FRAME_DISPLAY, MessageBuilder.buildFpsJson(), 0, 0,
                "", DataCenter.getInstance().getDebugSettings().extraInfo);
        StartupTimer.getInstance().setGsmAndLsEnd(System.currentTimeMillis());

        VIULogger.water(VIULogger.WATER, "GameStatus_startGsmAndL", "onFrameDisplay1, " + (lsStatus != null) + "," + (lsStatus != null && lsStatus.isFrameReceived()) + "," + DataCenter.getInstance().getLsSession().isRenderTimeout());
        // The game-frame report, the second end time and the player first-frame call need a
        // received frame and the session render-timeout flag, and containsReport keeps them to one
        // post.
        if (lsStatus != null && lsStatus.isFrameReceived()) {
            if (DataCenter.getInstance().getLsSession().isRenderTimeout()) {
                boolean b = AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_GAME_FRAME_DISPLAY);
                VIULogger.water(VIULogger.WATER, "GameStatus_startGsmAndL", "onFrameDisplay2=" + b);
                if (!b) {
                    AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_GAME_FRAME_DISPLAY, "", 0, 0,
                            "", DataCenter.getInstance().getDebugSettings().extraInfo);
                    StartupTimer.getInstance().setGsmAndLsEnd(System.currentTimeMillis());

                    PlayerControl.getInstance().onFirstFrameDisplayed();
                }

                // When the launch-success report goes out here, the show-view report follows only
                // if control-window-ready was already posted and show-view was not.
                if (!DataCenter.getInstance().getMonitor().launchSuccessReported) {
                    AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_APP_LAUNCH_SUCCRSS);
                    DataCenter.getInstance().getMonitor().setLaunchSuccessReported(true);

                    if (AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_CONTROL_WINDOW_READY_RENDER)
                            && !AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW)) {
                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW);
                    }
                }
            }
        }

        /**
         *  App Monitor
         */
        if (!DataCenter.getInstance().getMonitor().launchSuccessReported) {
            // Fallback when the branch above did not set the flag, for example with no render
            // timeout: both the launch-success and show-view reports are then posted without the
            // containsReport check.
            AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_APP_LAUNCH_SUCCRSS, "", 0, 0,
                    "", DataCenter.getInstance().getDebugSettings().extraInfo);
            AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW, "", 0, 0,
                    "", DataCenter.getInstance().getDebugSettings().extraInfo);
            DataCenter.getInstance().getMonitor().setLaunchSuccessReported(true);
        }
        // Leaves this stage for playing.
        switchTo(GameStatus.playing);
    }
}
