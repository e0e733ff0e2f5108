/*
 * Runs the streaming connection for a play session, from resolving the stream host through
 * launching the game and opening the media connection to reporting its outcome. start resolves the
 * union host, then connect marks the session CONNECTING and either launches through LsLaunchClient
 * (when not direct-connect) or goes straight to doAction, which tears down any existing factory
 * connection and opens a new one. Connection callbacks (c(int), a(long)) lead to onConnected,
 * onConnectFailed or onDisconnect. These set connectState, post reports, start or stop the hello
 * and reconnect tasks, and notify the StreamCallback. Two states coexist: per-instance
 * connectState and the static streamState guarded by stateLock. The playing flag, set by start and
 * cleared by stop, gates almost every handler.
 */
package com.draletro.player.network;

import android.text.TextUtils;
import android.util.Log;

import com.draletro.adapter.contract.RtcConfig;
import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.adapter.xrtc.net_checker.ReachableChecker;
import com.draletro.core.common.log.TimelineLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.controlstreamer.ControlStreamerManager;
import com.draletro.core.datacenter.AppData;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.PlaySessionData;
import com.draletro.core.datacenter.SpareAddressFetcher;
import com.draletro.core.datacenter.StreamState;
import com.draletro.core.datacenter.entity.AddressUseStatus;
import com.draletro.core.datacenter.entity.DomainParseEntity;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.NetStatusEvent;
import com.draletro.core.eventsystem.ReconnectEvent;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.api.BaseCallBack;
import com.draletro.play.api.OnChangeResolutionCallBack;
import com.draletro.play.api.OnFileDataCallBack;
import com.draletro.play.api.OnRestartGameCallBack;
import com.draletro.play.api.OnResultCallBack;
import com.draletro.play.api.OnScreenshotCallBack;
import com.draletro.play.api.PlayCallback;
import com.draletro.play.api.PlayCallback2;
import com.draletro.play.binding.monitor.NetworkQualityMonitor;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.video.VideoEventListener;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.NetWorkUtils;
import com.draletro.play.utils.StartupTimer;
import com.draletro.player.network.logic.LsHello;
import com.draletro.player.network.logic.LsLaunchClient;
import com.draletro.player.network.logic.LsReconnect;
import com.draletro.player.utils.ErrorReporter;

import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * 流媒体查询，连接，状态，以及对上层透传
 * 流媒体断开之后，会尝试继续去连接
 */
public class LsConnectionManager  implements VideoEventListener, com.limelight.lightstream.a {

    /**
     * Class-wide lock shared by every instance, so doAction calls from the resolver thread, timers
     * and callers serialize their teardown and reconnect of the single factory connection.
     */
    private static final Object stateLock = new Object();
    /**
     * Static state of the factory connection as seen by doAction; c(0) moves it to CONNECTED,
     * teardown to DISCONNECTED. It is independent of the per-instance connectState.
     */
    private static BridgeState streamState = BridgeState.IDLE;
    /**
     * True between start and stop; handlers return early when false, so callbacks arriving after
     * stop change no state and reach no callback.
     */
    private boolean playing = false;
    private static String TAG = "LsNetwork";
    /**
     * Set only by a manual reconnect. It blocks a second manual reconnect while set and is cleared
     * with a report when the first frame renders or when the attempt fails.
     */
    boolean resuming = false;
    /**
     * One-shot guards so first-frame received and rendered handling runs once per connection;
     * start, doAction teardown and resetFrameFlags re-arm both, FIRST_VIDEO_FRAME_STOPPED re-arms
     * only waitingRender.
     */
    boolean waitingRender=true,waitingFirstFrame=true;
    /**
     * Set by connectIfPlaying and passed to the connect-success reports in onConnected.
     */
    long connectStartTime=0;
    /**
     * IDLE -> CONNECTING in onStartConnect -> CONNECTED in onConnected, back to IDLE on failure,
     * disconnect or stop. Automatic reconnect paths proceed only from IDLE.
     */
    private ConnectState connectState = ConnectState.IDLE;
    private LsReconnect reconnectTask = null;
    private LsHello connectFailTask;
    /**
     * Probes the session host and control port when a launch fails, with a 3500 ms timeout,
     * reporting under the launch net-check code.
     */
    private ReachableChecker netChecker = ReachableChecker.Builder.create()
            .setLogPrefix("ls launch")
            .setAppReport(ReportCode.CODE_LS_LAUNCH_NET_CHECK)
            .setTimeoutMs(3500L)
            .build();

    /**
     * Null in direct-connect mode, in which case connect skips the launch step and the forwarding
     * methods below do nothing.
     */
    private LsLaunchClient streamLogic;
    /**
     * May be null; every call site checks it first.
     */
    StreamCallback callback;
    /**
     * Start reference for the elapsed time logged to the startup timer on launch success.
     */
    private long startTime;
    /**
     * Order matters: playing must be true before parseLsAddress, because onStartConnect and
     * connectIfPlaying return early otherwise, and the tasks must exist before a failure callback
     * tries to start them.
     */
    public void start() {
        startTime = System.currentTimeMillis();
        VIULogger.water(Log.INFO, TAG, "API-> start");
        // Lets onEvent trigger reconnects; stop removes this registration.
        EventBusManager.getInstance().register(ReconnectEvent.class, this);

        this.playing = true;
        this.connectState = ConnectState.IDLE;
        waitingRender=true;waitingFirstFrame=true;
        initReconnectTask();
        initConnectFailTask();
        if (!DataCenter.getInstance().getLsSession().isDirectConnect()) {
            streamLogic = new LsLaunchClient();
        }
        //解析流媒体地址后再连接
        parseLsAddress();

    }
    /**
     * Forwarded only when a launch client exists; in direct-connect mode nothing is sent.
     */
    public void quitGame() {
        VIULogger.water(Log.INFO, TAG, "API-> quitLsGame");
        if (streamLogic != null) {
            streamLogic.quitGame();
        }
    }
    /**
     * playing is cleared before disconnect, so the teardown in doAction still runs (it is not
     * gated on playing) while any callback it provokes returns early.
     */
    public void stop() {
        VIULogger.water(Log.INFO, TAG, "API-> stop");

        //强制将eventbus反注册之后，就不再处理连接相关的事情了
        EventBusManager.getInstance().unregister(ReconnectEvent.class, this);
        this.playing = false;
        this.connectState = ConnectState.IDLE;
        releaseReconnectTask();
        releaseConnectFailTask();
        disconnect();
    }
    /**
     * Like the methods down to setCallBack, forwards to the launch client; in direct-connect mode
     * or before start the request is dropped and the callback is not handed on.
     */
    public void requestFile(String fileName, String savePath, OnFileDataCallBack callBack) {
        if (streamLogic != null) {
            streamLogic.getFileData(fileName, savePath, callBack);
        }
    }

    public void saveScreenshotFile(String fileName, String dir, OnResultCallBack onResultCallBack) {
        if (streamLogic != null) {
            streamLogic.saveScreenshotFile(fileName, dir, onResultCallBack);
        }
    }
    public void changeResolution(int width, int height, int forceHeight, OnChangeResolutionCallBack callback) {
        if (null != streamLogic) {
            streamLogic.changeResolution(width, height, forceHeight, callback);
        }
    }
    public void setScreenshotCallBack(OnScreenshotCallBack screenShotCallBack) {
        if (null != streamLogic) {
            streamLogic.takeScreenshot(screenShotCallBack);
        }
    }
    public void setRestartCallBack(OnRestartGameCallBack onRestartGameCallBack) {
        if (null != streamLogic) {
            streamLogic.restartGame(onRestartGameCallBack);
        }
    }

    public void addVPad(String name, int dpadId, PlayCallback playCallback) {
        if (null != streamLogic) {
            streamLogic.addVPad(name, dpadId, playCallback);
        }
    }
    public void removeVPad(int vpadId, int dpadId, PlayCallback2 callback) {
        if (null != streamLogic) {
            streamLogic.removeVPad(vpadId, dpadId, callback);
        }
    }
    /**
     * Pausing maps to interrupting the launch on the launch client.
     */
    public void pauseStream(){
        if(null != streamLogic){
            streamLogic.interruptLaunch();
        }
    }

    public void setCallBack(BaseCallBack callback) {
        if(null != streamLogic){
            streamLogic.updateBaseInfo(callback);
        }
    }
    /**
     * Without a union host, connects synchronously on the caller's thread. Otherwise resolution
     * (5000 ms timeout) and the following connect run on a new thread, so connect and the launch
     * callbacks can start off the caller's thread.
     */
    private void parseLsAddress(){
        //如果服务地址为空
        if (TextUtils.isEmpty(NetApiConfig.getInstance().getUnionHost()) ){
            VIULogger.water(VIULogger.WATER, TAG, "no domain address");
            // The idle check keeps this from starting a second attempt if a reconnect already
            // moved the state on.
            if (isIdle()) {
                connect();
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                VIULogger.water(Log.INFO, TAG, "start ls address parse");
                String[] addrs = SystemUtils.resolveHostWithTimeout(NetApiConfig.getInstance().getUnionHost(), 5 * 1000);
                if ((null != addrs)&&(addrs.length!=0)) {
                    boolean bIpv4 = true;
                    boolean bHasIpv4 = false;
                    //取出每一个域名解析结果
                    for (int i = 0; i < addrs.length; i++) {
                        VIULogger.water(VIULogger.WATER, TAG, "parse ls address :" + addrs[i]);
                        // Empty and literal "null" entries are skipped; if every entry is skipped
                        // both flags keep their defaults, so IPv6 is first disabled and then
                        // re-enabled below, ending enabled.
                        if(TextUtils.isEmpty(addrs[i]) || "null".equalsIgnoreCase(addrs[i])){
                            continue;
                        }
                        VIULogger.water(VIULogger.WATER, TAG, "parse address: " + addrs[i]);
                        // The test only counts dot-separated parts, so any string with exactly
                        // three dots is treated as IPv4.
                        String[] ipAddress = addrs[i].split("\\.");
                        if (ipAddress.length != 4) {//表示非IPv4地址
                            bIpv4 = false;
                        }else{
                            bHasIpv4 = true;
                        }
                    }
                    //如果都是IPv4地址，将禁用IPv6连接方式
                    if (bIpv4) {
                        setIpv6Disabled(true);
                    }
                    //如果没有IPv4地址，则上报
                    if(!bHasIpv4){
                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_STREAM_IPV4_NOT_EXISTS);
                        setIpv6Disabled(false);
                    }
                } else {
                    //如果解析出来的地址为空，视为禁用域名地址
                    disableDomainAddresses();
                    setIpv6Disabled(true);
                }

                //解析完成之后，更新连接状态
                if (isIdle()) {
                    connect();
                }
            }
        }).start();
    }


    /**禁用域名主动连接方式*/
    private void disableDomainAddresses() {
        // Null entries are skipped; the list is read by index, and the domain-type status of each
        // entity is disabled.
        CopyOnWriteArrayList<DomainParseEntity> entities = DataCenter.getInstance().getLsSession().getLsParseEntities();
        if ((null == entities) || (entities.size() == 0)) {
            return;
        }
        for (int i = 0; i < entities.size(); i++) {
            DomainParseEntity entity = entities.get(i);
            if (entity == null) {
                continue;
            }

            AddressUseStatus domains = DataCenter.getInstance().getLsSession().getAddressByType(entity.mAddressUseStatuses, AddressUseStatus.ConnectType.domain);
            domains.setDisable(true);
        }
    }

    /**
     * 查询地址成功后，调用这个发起流媒体的连接操作
     */
    void connect() {
        // 获取备用地址
        SpareAddressFetcher.requestSpareAddresses();
        // Moving to CONNECTING first makes concurrent isIdle and isConnecting checks back off
        // during the launch.
        onStartConnect();
        // Direct-connect path: no launch, so the callback gets a server time of 0 and the media
        // connection opens at once.
        if (null == streamLogic) {
            if(null != callback){
                callback.onConnectStart(0L);
            }
            connectIfPlaying();
            return;
        }
        // Used to log how long the launch request itself took.
        final long launchStart = System.currentTimeMillis();
        streamLogic.launchGame(new LsLaunchClient.LsLaunchCallBack() {
            @Override
            public void onLaunchFailed() {
                // The launch result can arrive after stop; then it is ignored entirely.
                if (!playing) {
                    return;
                }
                //如果拉起流媒体失败，进行网络检测
                if (netChecker != null) {
                    PlaySessionData session = DataCenter.getInstance().getLsSession();
                    if (session != null) {
                        netChecker.check(session.getLsHostIp(), session.getControlPort());
                    }
                }
                onConnectFailed();
            }

            @Override
            public void onLaunchSuccess(long buildGameInfoTime) {
                // Both timings are logged before the playing check, so they appear even when the
                // result is then ignored.
                StartupTimer.getInstance().appendLog("LsNetwork(startConnect:" + (System.currentTimeMillis() - startTime));
                StartupTimer.getInstance().appendLog("post:" + (System.currentTimeMillis() - launchStart) + ")");

                if (!playing) {
                    return;
                }
                if(null != callback){
                    // Forwards the server-side build time from the launch result.
                    callback.onConnectStart(buildGameInfoTime);
                }
                connectIfPlaying();
            }
        });
    }

    @Override
    public void a(String msg, long sessdmmId) {
        ErrorReporter.getInstance().reportError(msg, sessdmmId);
    }

    @Override
    public void a() {
        if (GameFlowManager.getInstance().isPlaying()) {
            startAckTimer();
        }
    }

    @Override
    public void a(byte[] data, int timestamp) {
        ControlStreamerManager.getInstance().getHub().onPacket(data, timestamp);
    }


    @Override
    public void a(short mouseButton, short lx, short ly) {
    }

    @Override
    public void a(int type) {
        StreamMonitor.getInstance().getSampler().recordDrop(type);
    }

    @Override
    public void onVideoEvent(VideoEventListener.VideoEvent event) {
        switch (event) {
            case FIRST_VIDEO_FRAME_RECEIVED://第一帧收到
                if (waitingFirstFrame) {
                    waitingFirstFrame = false;
                    //收到第一帧里面上报了日志
                    TimelineLogger.logStep("LS: receive first frame:" + ReportCode.CODE_RENDER_SUCC.reportCode());
                    onFirstFrameReceived();
                }
                break;
            case FIRST_VIDEO_FRAME_RENDERED://完成了渲染
                if (waitingRender) {
                    waitingRender = false;
                    onFirstFrameRendered();
                }
                break;
            // Only the render guard is re-armed here, so the next rendered frame is reported again
            // while first-frame received stays suppressed until a teardown or resetFrameFlags.
            case FIRST_VIDEO_FRAME_STOPPED://断开连接，要停止渲染，需要重置状态
                waitingRender=true;
                break;
        }
    }


    /**
     * Each method is called only while playing and after connectState has been updated;
     * onConnectStart receives the launch build time, or 0 in direct-connect mode.
     */
    public interface StreamCallback{
        void onConnectFailed();
        void onFirstFrameRendered();
        void onFirstFrame();
        void onConnected();
        void onDisconnected();
        void onConnectStart(long serverTime);
    }
    public void setStreamCallback(StreamCallback callback){
        this.callback=callback;
    }

    /**收到重连消息之后进行重连*/
    @Subscribe
    public void onEvent(ReconnectEvent event) {
        if (isIdle()) {
            reconnect(false);
        }
    }

    ///////////////////////////////////////////////////重连操作///////////////////////////////////////////////////////////
    void releaseConnectFailTask() {
        if (this.connectFailTask != null) {
            connectFailTask.stopHello();
            connectFailTask = null;
        }
    }

    void releaseReconnectTask() {
        if (this.reconnectTask != null) {
            reconnectTask.stopReconnect();
            reconnectTask = null;
        }
    }

    /**
     * Records the attempt start time used by the success report, then opens a fresh media
     * connection through doAction.
     */
    public void connectIfPlaying() {
        if (!playing) {
            return;
        }
        connectStartTime=System.currentTimeMillis();
        doAction(ConnectAction.CONNECT);
    }

    /**
     * The hello task is started on each failure or disconnect and stopped on connect; its timeout
     * only posts the terminate-connect-failed report.
     */
    void initConnectFailTask() {
        if (this.connectFailTask == null) {
            this.connectFailTask = new LsHello() {
                @Override
                public void onHelloTimeout() {
                    AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_STREAM_TERMINATE_CONNECT_FAILED);

                }
            };
        }
    }

    /**
     * The reconnect task is told onNetworkClosed and onNetworkConnected; its retry hook runs an
     * automatic (non-manual) reconnect only when idle.
     */
    void initReconnectTask() {
        if (this.reconnectTask == null) {
            this.reconnectTask = new LsReconnect() {
                @Override
                public void attemptReconnect() {
                    if (isIdle()) {
                        reconnect(false);
                    }
                }
            };
        }
    }

    /**true: 此次重新连接是用户手动触发的*/
    public boolean reconnect(boolean bManumal){
        if (!playing) {
            VIULogger.water(VIULogger.WATER, TAG, "reconnect return! mPlaying = false, bManumal = "+bManumal);
            return false;
        }
        if (isConnecting()) {
            VIULogger.water(VIULogger.WATER, TAG, "reconnect return! isConnecting = true, bManumal = "+bManumal);
            return false;
        }

        if(resuming && bManumal){
            VIULogger.water(Log.INFO, TAG, "current is in resuming,return");
            return false;
        }

        if(bManumal){
            resuming = true;
        }

        boolean bNet = NetWorkUtils.isNetworkAvailable();
        VIULogger.water(VIULogger.WATER, TAG, "reconnect，network state:" + bNet+",isOnBack:"+ DataCenter.getInstance().getConnectionInfo().isOnBack());
        if (!bNet) {
            VIULogger.water(VIULogger.WATER, TAG, "reconnect return! isNetworkAvailable = false, bManumal = "+bManumal);
            return false;
        }


        // In video-pipeline mode the factory connection is started before the new connect.
        if(RtcConfig.isVideoPipeline()){
            StreamConnection c = StreamFactory.getConnection();
            if(c != null){
                c.start();
            }
        }
        // Context attached to the try-resume report.
        String additionBugMsg = "bManumal:" + bManumal + ", network avaliable:" + bNet + ", app on back:" + DataCenter.getInstance().getConnectionInfo().isOnBack();
        // 恢复流动作开始
        AppReportDispatcher.getInstance().postReportWithExParams(ReportCode.CODE_APP_TRY_RESUME_STREAM, "", additionBugMsg);

        connect();
        return true;
    }

    /**
     * Only tears down the factory connection; connectState is left for the callers to set.
     */
    void disconnect() {
        doAction(ConnectAction.DISCONNECT);
    }

    /////////////////////////////////////////////////连接详细逻辑操作/////////////////////////////////////////////////////////////
    public boolean isConnected() {
        return connectState == ConnectState.CONNECTED;
    }

    public boolean isConnecting() {
        return connectState == ConnectState.CONNECTING;
    }

    public boolean isIdle() {
        return connectState == ConnectState.IDLE;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Ignored after stop so a late connect cannot revive the state.
     */
    void onStartConnect() {
        if (!playing) {
            return;
        }
        VIULogger.water(VIULogger.WATER, TAG, "onStartConnect");
        this.connectState = ConnectState.CONNECTING;
    }

    /**
     * State returns to IDLE before the reconnect task is told, so its idle-gated retry can
     * proceed.
     */
    void onConnectFailed() {
        if (!playing) {
            return;
        }
        VIULogger.water(VIULogger.WATER, TAG, "onConnectFailed");
        this.connectState = ConnectState.IDLE;
        //如果正在处于恢复帧的状态
        if(resuming){
            resuming = false;
            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_STREAM_TERMINATE_RESUME_FAILED);
        }

        if (connectFailTask != null) {
            connectFailTask.startHello();
        }
        //此时自动触发的重连必须要有
        if (reconnectTask != null) {
            // The reconnect task drives the automatic retry. It calls attemptReconnect, which only acts
            // when the state is idle.
            reconnectTask.onNetworkClosed();
        }

        if(null != callback){
            callback.onConnectFailed();
        }
    }

    /**
     * Marks the session ready for its first frame and posts the relaunch report when the game was
     * re-entered, otherwise the start-stream success report with the stream protocol.
     */
    void onConnected() {
        if (!playing) {
            return;
        }
        VIULogger.water(VIULogger.WATER, TAG, "onConnected");
        this.connectState = ConnectState.CONNECTED;

        QualityReportManager.getInstance().getCollector().setConnected(true);

        ReportCode ackAudioOkReportCode = ReportCode.CODE_START_STREAM_SUCC;
        TimelineLogger.logStep("LS: connect AVC success:"+ackAudioOkReportCode.reportCode());
        DataCenter.getInstance().getStreamState().setConnectStatus(StreamState.ConnectStatus.ready_first_frame);
        if(GameFlowManager.getInstance().hasVisited(GameStatus.reEnterGame)){
            AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_START_STREAM_RELAUNCH_SUCC, "", 0, 0, "", connectStartTime);
        }else {
            AppData settings = DataCenter.getInstance().getSettings();
            // Without settings the report carries an empty protocol string.
            String streamType = settings == null ? "" : " streamType: " + settings.getStreamProtocol();
            AppReportDispatcher.getInstance().postReportWithValues(ackAudioOkReportCode, streamType, 0, 0, "", connectStartTime);
        }
        // A successful connection stops the hello task and tells the reconnect task the network is
        // up.
        if (connectFailTask != null) {
            connectFailTask.stopHello();
        }
        if (reconnectTask != null) {
            reconnectTask.onNetworkConnected();
        }
        if(null != callback){
            callback.onConnected();
        }
    }

    /**
     * Reached from the termination callback a(long); resets state, posts termination reports,
     * tears down and arms the same retry machinery as a failure.
     */
    void onDisconnect() {
        if (!playing) {
            return;
        }
        VIULogger.water(VIULogger.WATER, TAG, "onDisconnect");
        this.connectState = ConnectState.IDLE;
        QualityReportManager.getInstance().getCollector().setConnected(false);

        // Here a pending resume is reported as failed only when the protocol type is 2.
        if(resuming && (RtcConfig.getProtocolType()==2)){
            resuming = false;
            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_STREAM_TERMINATE_RESUME_FAILED);
        }

        // The no-network report is posted in addition to, and before, the general terminate
        // report.
        if (!NetWorkUtils.isNetworkAvailable()) {
            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_STREAM_TERMINATE_NO_NETWORK);
        }
        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_STREAM_TERMINATE_ALL);

        // The factory connection is closed before the hello and reconnect tasks are armed, so a
        // retry starts from DISCONNECTED.
        disconnect();
        if (connectFailTask != null) {
            connectFailTask.startHello();
        }
        //此时自动触发的重连必须要有
        if (reconnectTask != null) {
            reconnectTask.onNetworkClosed();
        }
        if(null != callback){
            callback.onDisconnected();
        }
    }

    /**收到第一帧数据了*/
    void onFirstFrameReceived() {
        if (!playing) {
            return;
        }
        VIULogger.water(VIULogger.WATER, TAG, "onRecFrameSuccessed");
        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_IPUT_FIRST_FRAME);
        if(null != callback){
            callback.onFirstFrame();
        }
    }

    /**
     * Called once per connection through the waitingRender guard; ends a pending resume, reports
     * render success (relaunch variant after a re-entered game) and completes a pending codec
     * change.
     */
    void onFirstFrameRendered() {
        if (!playing) {
            return;
        }
            VIULogger.water(VIULogger.WATER, TAG, "onRecRenderSuccessed");
            if(resuming){
                resuming = false;
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_RESUME_FRAME_DISPLAY);
            }
            if(GameFlowManager.getInstance().hasVisited(GameStatus.reEnterGame)){
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_RELOCATE_RENDER_SUCC);
            }else {
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_RENDER_SUCC);
            }
            // The codec-change flag is cleared so its success is reported only once.
            if(DataCenter.getInstance().getLsSession().isStartChangeCodec()) {
                DataCenter.getInstance().getLsSession().setStartChangeCodec(false);
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_CHANGE_CODEC_SUCCESS);
            }
        if(null != callback){
            callback.onFirstFrameRendered();
        }
    }
    /**
     * Re-arms both one-shot first-frame guards for the next connection.
     */
    public void resetFrameFlags() {
        waitingRender=true;waitingFirstFrame=true;
    }



    //连接统计回调，type 区分统计类别
    @Override
    public void a(int type, int packetLossCounter, int frameLossCounter, int ping) {
        if (type == 2) {
            StreamMonitor.getInstance().getSampler().setPacketLoss(packetLossCounter);
            StreamMonitor.getInstance().getSampler().setFrameLoss(frameLossCounter);


            // 上报丢包率
            EventBusManager.getInstance().postOnMainThread(new NetStatusEvent(packetLossCounter,-1,
                    DataCenter.getInstance().getStreamState().pacingValue));
            // console 面板 数据收集
            QualityReportManager.getInstance().getCollector().setFrameLoss(frameLossCounter);
            // Collection starts only when the monitor has statistics enabled.
            if (NetworkQualityMonitor.getInstance().getNeedStatistics()) {
                NetworkQualityMonitor.getInstance().startCollect(packetLossCounter);
            }
        } else if (type == 4) {
            DataCenter.getInstance().getStreamState().updateStatPrimary(packetLossCounter);
            DataCenter.getInstance().getStreamState().updateStatSecondary(frameLossCounter);
        } else if (type == 5) {
            DataCenter.getInstance().getStreamState().updateStatExtra(ping);
        } else if (type == 6) {
            QualityReportManager.getInstance().getCollector().recordStat(packetLossCounter, 4);
        } else if (type == 7) {
            QualityReportManager.getInstance().getCollector().recordStat(packetLossCounter, 5);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////

    void doAction(ConnectAction action) {
        // Whatever the action, a CONNECTING or CONNECTED factory connection is torn down first, so
        // CONNECT always opens a fresh connection; with no factory connection nothing changes at
        // all.
        synchronized (stateLock) {
            VIULogger.water(VIULogger.WATER, TAG, "start do moonlight op:"+action+",cur state:"+streamState);
            StreamConnection c = StreamFactory.getConnection();
            if (c == null) {
                return;
            }
            if ((streamState == BridgeState.CONNECTED) || (streamState == BridgeState.CONNECTING)) {
                VIULogger.water(VIULogger.WATER, TAG, "do disconnect");
                c.stop();
                c.start();
                c.close();
                // Teardown re-arms both first-frame guards so the new connection reports its own
                // first frame.
                waitingRender=true;waitingFirstFrame=true;
                streamState = BridgeState.DISCONNECTED;
            }

            if (action == ConnectAction.CONNECT) {
                // The teardown above has already happened even when connecting is refused here.
                if (!playing) {
                    VIULogger.water(Log.WARN, TAG, "do connect fail, is not playing,cur state:"+streamState);
                    return;
                }

                VIULogger.water(VIULogger.WATER, TAG, "do connect");
                // The random nonce is written into the first four bytes of a 16-byte array passed
                // to connect.
                ByteBuffer b = ByteBuffer.allocate(16);
                b.putInt(DataCenter.getInstance().getStreamState().randomNonce);
                TimelineLogger.logStep("LS: connect AVC start");
                // The listener is set before connect so every callback of this attempt reaches
                // this instance.
                c.setListener(this);
                c.connect(DataCenter.getInstance().getLsSession().getLsHostIp(), DataCenter.getInstance().getLsSession().getDataPort(),
                        DataCenter.getInstance().getStreamState().sdkVersion, DataCenter.getInstance().getStreamState().coreVersion, DataCenter.getInstance().getStreamState().width,
                        DataCenter.getInstance().getStreamState().height, DataCenter.getInstance().getStreamState().fpsSetting, DataCenter.getInstance().getStreamState().bitRateLevel,
                        DataCenter.getInstance().getStreamState().streamConfig.getAudioBufferSize(), DataCenter.getInstance().getStreamState().streamConfig.getChannelCount(),
                        DataCenter.getInstance().getStreamState().streamConfig.getAudioConfig(), DataCenter.getInstance().getLsSession().useH265, DataCenter.getInstance().getStreamState().enableStreamHdr, DataCenter.getInstance().getStreamState().streamConfig.getBitrateKbps(),
                        DataCenter.getInstance().getStreamState().streamConfig.getVideoCodec(), DataCenter.getInstance().getStreamState().aesKey.getEncoded(), b.array(),
                        DataCenter.getInstance().getStreamState().retryCount, 1,
                        DataCenter.getInstance().getStreamState().getStartTimeMs(), DataCenter.getInstance().getConnectionInfo().connectMode, DataCenter.getInstance().getLsSession().useH265, 0,
                        DataCenter.getInstance().getLsSession().getASessionId(), DataCenter.getInstance().getLsSession().getVSessionId(), DataCenter.getInstance().getLsSession().getControlSessionId()
                        , 1);
                // Only CONNECTING is set here; CONNECTED comes later from c(0).
                streamState = BridgeState.CONNECTING;
            }
            VIULogger.water(VIULogger.WATER, TAG, "end do moonlight op:"+action+",cur state:"+streamState);
        }
    }

    @Override
    public void b(int status) {
        VIULogger.water(Log.DEBUG, TAG, "CB-> connectionStatusUpdate : " + status);
    }

    @Override
    public void a(long avg) {
        VIULogger.water(VIULogger.WATER, TAG, "CB-> connectionTerminated");
        onDisconnect();
    }
    @Override
    public void a(String stage) {
        VIULogger.water(Log.DEBUG, TAG, "CB-> stageComplete:" + stage);
    }
    @Override
    public void b(String stage) {
        VIULogger.water(Log.DEBUG, TAG, "CB-> stageStarting:" + stage);
    }
    @Override
    public void b() {
        APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2025, 0, 0, 0, "input callback");
    }
    @Override
    public void c() {
        VIULogger.water(Log.INFO, TAG, "CB-> connectionStarted");
    }

    /**
     * 连接结果回调，error 为 0 表示连接建立成功，否则表示失败
     */
    @Override
    public void c(int error) {
        if (error == 0) {
            streamState = BridgeState.CONNECTED;
        }
        if (error != 0) {
            onConnectFailed();
        } else {
            onConnected();
        }
    }

    /**设置所有解析结果中 IPv6 连接方式的禁用状态*/
    public void setIpv6Disabled(boolean disableNAT64) {
            // Applies the flag to the IPv6-type status of every non-null parse entity; an empty or
            // null list does nothing.
            CopyOnWriteArrayList<DomainParseEntity> entities = DataCenter.getInstance().getLsSession().getLsParseEntities();
            if ((null == entities) || (entities.size() == 0)) {
                return;
            }
            for (int i = 0; i < entities.size(); i++) {
                DomainParseEntity entity = entities.get(i);
                if (entity == null) {
                    continue;
                }
                AddressUseStatus nat64s = DataCenter.getInstance().getLsSession().getAddressByType(entity.mAddressUseStatuses, AddressUseStatus.ConnectType.ipv6);
                nat64s.setDisable(disableNAT64);
            }
    }

    /**
     * IDLE is only the initial value; after any teardown the state is DISCONNECTED.
     */
    static enum BridgeState{
        IDLE, CONNECTING,CONNECTED,DISCONNECTED
    }

    /**
     * The per-instance view used by the isIdle, isConnecting and isConnected checks.
     */
    static enum ConnectState{
        IDLE, CONNECTING,CONNECTED
    }
    /**
     * doAction treats any action other than CONNECT as teardown only.
     */
    static enum ConnectAction{
        NONE, CONNECT,DISCONNECT
    }

    public void startAckTimer() {
        // On a 20000 ms timeout this runs an automatic reconnect and then marks the session as not
        // connected.
        TimeoutManager.getInstance().register("ACK", 20000L, new TimeoutCallback() {
            @Override
            public void onTimeout(String name, long time) {
                VIULogger.water(VIULogger.INFO, TAG, "ack timeout");
                reconnect(false);
                DataCenter.getInstance().getLsSession().setLsConnected(false);
            }
        });
    }


}
