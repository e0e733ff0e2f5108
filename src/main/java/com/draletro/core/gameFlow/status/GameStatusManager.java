/*
 * Runs the allocation phase of the game flow. When the state starts, it listens for ACC channel
 * notifications and websocket/token events, starts pinging, arms an allocation timeout and sends a
 * launch or relaunch request. Game-status notifications then steer it. A queuing status starts
 * periodic rank requests, and a prepare status stops polling and re-arms the timeout. An allocated
 * status copies resource, decode and input details into the DataCenter session and settings, then
 * switches to the next state. Callbacks for pending launch, rank and exit requests are kept in
 * fields so they can be removed when replaced or when onStop undoes what onStart set up.
 */
package com.draletro.core.gameFlow.status;

import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.draletro.core.api.APIFactory;
import com.draletro.core.common.log.TimelineLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.DomainParseEntity;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.TokenInvalidEvent;
import com.draletro.core.eventsystem.WebsocketOpenedEvent;
import com.draletro.core.gameFlow.AbstractGameStatus;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.MessageBuilder;
import com.draletro.core.helper.StartOverTimer;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.api.NetworkConfig.ChannelType;
import com.draletro.core.network.api.NetworkError;
import com.draletro.core.network.api.NetworkSessionHelper;
import com.draletro.core.network.callback.NetworkCallback;
import com.draletro.core.network.callback.NetworkNotify;
import com.draletro.core.utils.GamePadConfigLoader;
import com.draletro.core.utils.SystemUtils;
import com.draletro.core.utils.ThrowableUtils;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.manager.PingManager;
import com.draletro.play.utils.StartupTimer;
import com.draletro.play.utils.UnionQueueHelper;
import com.pb.nano.Zennorio;

import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class GameStatusManager extends AbstractGameStatus implements NetworkNotify {

    /**
     * Written only when the "IS_RALLOCETYPE" param is present. It picks the reallocation report
     * codes and, on allocation, sends the flow straight to startGsmAndLs instead of
     * waitingStartGame.
     */
    boolean isReallocating = false;
    /**
     * Chooses between relaunch and launch in launchGameOrRelaunch. It is cleared once the server
     * rejects a relaunch, so later attempts in this state use a plain launch.
     */
    boolean isReLaunch = false;

    /**
     * Callback of the rank request in flight, kept so cancelQueueRankReq can detach it before a
     * new request or when polling stops.
     */
    NetworkCallback queueRankCallback;
    /**
     * Polling period in seconds used when queuing starts; it becomes 15000 ms in startRankPeriod.
     */
    private final int defaultRankPeriod = 15;
    /**
     * Current polling period in seconds, with 0 meaning polling is stopped. startRankPeriod
     * returns early when asked for the period already in use, so repeated queuing notifies do not
     * re-register the timer.
     */
    private int rankPeriod = 0;
    /**
     * Shared by launch and relaunch requests. stopLaunchGame detaches it before each new request,
     * so at most one launch callback is attached at a time.
     */
    NetworkCallback launchCallback;
    /**
     * True from sending a launch or relaunch until its response or timeout. The websocket-opened
     * event starts a new launch only while this is false.
     */
    boolean launchPending = false;
    /**
     * Set by any launch response and by a successful relaunch. requestGameExit sends an exit
     * message only when this is true, and the exit response clears it.
     */
    boolean gameLaunched = false;
    /**
     * Send time of the last launch or relaunch request, used only for the elapsed-time entries in
     * StartupTimer.
     */
    long lastRequestTime = 0;
    /**
     * Stream description built once and reused for every launch retry in this state; onStop clears
     * it so the next start builds it again.
     */
    String streamInfo = null;
    NetworkCallback exitCallback;
    /**
     * Request id reused by every relaunch attempt until onStop empties it. The launch and rank
     * requests use their own local ids instead.
     */
    String flowId = "";
    /**
     * Taken just after beginLaunch returns in onStart, and passed as the time value in the prepare
     * and allocation reports.
     */
    long launchStartTime = 0;

    public GameStatusManager() {
    }

    @Override
    public void onCreate() {
        // Only logs the current settings; all setup happens in onStart.
        VIULogger.water(VIULogger.WATER, "GameStatus_allocResourc", DataCenter.getInstance().getSettings().toString());
    }

    @Override
    public void onStart() {
        long startTime = System.currentTimeMillis();

        // The param is cast to Boolean directly, so any non-null value must be a Boolean.
        Object param = getParam("IS_RALLOCETYPE");
        boolean reallocate = false;
        if (param != null) {
            reallocate = (Boolean) param;
            isReallocating = reallocate;
        }
        // Unlike isReallocating, this is always written: false when the param is missing.
        isReLaunch = reallocate;

        // Listeners are registered before beginLaunch, so status notifications and websocket
        // events that follow the request reach this object.
        NetworkManager.getInstance().addListener(ChannelType.ACC, this);
        EventBusManager.getInstance().register(TokenInvalidEvent.class, this);
        EventBusManager.getInstance().register(WebsocketOpenedEvent.class, this);

        //开启Ping
        PingManager.getInstance().startPing(NetApiConfig.getInstance().getUnionHost());

        StartupTimer.getInstance().appendLog("GameStatus_allocResource onStart:" + (System.currentTimeMillis() - startTime));

        // launchStartTime is recorded after beginLaunch, so it marks the moment just after the
        // first request has been handed to NetworkManager.
        beginLaunch();
        launchStartTime = System.currentTimeMillis();
    }

    /**
     * Nothing runs per tick; allocation timeout and rank polling are driven by TimeoutManager
     * callbacks instead.
     */
    @Override
    public void onTick(long now) {

    }

    @Override
    public void onStop() {
        // Teardown order: the allocation timeout and launch callback go first, then rank polling,
        // then any pending exit request. Listener registrations are removed after that.
        resetLaunchState();
        stopQueuePolling();
        cancelExitRequest();

        NetworkManager.getInstance().removeListener(ChannelType.ACC, this);
        EventBusManager.getInstance().unregister(TokenInvalidEvent.class, this);
        EventBusManager.getInstance().unregister(WebsocketOpenedEvent.class, this);

        // Clearing both makes the next onStart build a fresh stream description and relaunch id.
        streamInfo = null;
        flowId = "";
    }

    @Override
    public void handleNotify(ChannelType channelType, int msgType, String sessionId, Object msgObj) {
        // Only message type 17 is handled; its payload is cast to CGNtfGameStatus, and every other
        // type is ignored.
        if (msgType == 17) {

            Zennorio.CGNtfGameStatus gameStatus = (Zennorio.CGNtfGameStatus) msgObj;

            // The control-info URL and charge id are stored for every handled status, but the
            // gamepad config is fetched only for a non-empty URL.
            if (gameStatus.gameResource != null) {
                DataCenter.getInstance().getLsSession().setControlInfoUrl(gameStatus.gameResource.controlInfoUrl);
                DataCenter.getInstance().getLsSession().setChargeId(gameStatus.gameResource.chargeId);

                if (!TextUtils.isEmpty(gameStatus.gameResource.controlInfoUrl)) {
                    GamePadConfigLoader.requestGamePadConfig(gameStatus.gameResource.controlInfoUrl);
                }
            }
            ReportCode reportCode;
            AppReportDispatcher reportManager;
            // Statuses 1, 4 and 5 share the allocated path, 2 is queuing and 11 is prepare; any
            // other value falls through without action.
            switch (gameStatus.gameStatus) {
                case 1:
                case 4:
                case 5:

                    long startTime = System.currentTimeMillis();
                    StartupTimer.getInstance()
                            .appendLog("onNetworkNotify " + gameStatus.gameStatus + ":" + (startTime - lastRequestTime));
                    StartupTimer.getInstance().setPrepareAreaEnd(System.currentTimeMillis());

                    reportCode = ReportCode.CODE_NOTIFY_GAME_STATUS_ALLOC_LS;
                    TimelineLogger.logStep("AREA: receive alloc success notify:" + reportCode.reportCode());
                    TimelineLogger.logSpend();

                    // Allocation has arrived, so the allocation timeout is dropped before any
                    // session data is copied.
                    cancelAllocateTimeOut();
                    //设置游戏信息
                    if (gameStatus.gameInfo != null) {
                        DataCenter.getInstance().getLsSession().setGameInfo(gameStatus.gameInfo.rawInfo);
                    }
                    //会话倒计时
                    DataCenter.getInstance().getLsSession().setHoldDuration(gameStatus.remainHoldDuration);
                    if (gameStatus.gameResource != null) {
                        //设置地区枚举
                        DataCenter.getInstance().getLsSession().setAddressType(gameStatus.gameResource.addressType);
                        //aoc信息和voc信息
                        DataCenter.getInstance().getLsSession().setASessionId(gameStatus.gameResource.aSessionId);
                        DataCenter.getInstance().getLsSession().setVSessionId(gameStatus.gameResource.vSessionId);
                        DataCenter.getInstance().getLsSession().setCSessionId(gameStatus.gameResource.cSessionId);
                        //虚拟手柄数量
                        DataCenter.getInstance().getLsSession().setTotalGamePadNum(gameStatus.gameResource.vpadTotal);
                        //虚拟手柄详细信息
                        DataCenter.getInstance().getLsSession().setPadInfoList(MessageBuilder.toPadInfoList(gameStatus.gameResource.vpadInfo));

                        //资源域名
                        DataCenter.getInstance().getLsSession().setResourceDomain(gameStatus.gameResource.resourceDomain);
                        //VmId
                        DataCenter.getInstance().getLsSession().setVmid(gameStatus.gameResource.vmid);

                        //游戏启动flowSessionId
                        DataCenter.getInstance().getLsSession().setFlowSessionId(gameStatus.gameResource.flowSessionId);
                    }

                    //获取串流协议
                    if (gameStatus.decodeInfo.streamType != 0) {
                        DataCenter.getInstance().getSettings().setBeStreamProtocol(gameStatus.decodeInfo.streamType);
                    }

                    VIULogger.water(VIULogger.WATER, getLogTag(), "streamType: " + gameStatus.decodeInfo.streamType);

                    DataCenter.getInstance().getSettings().setRtcRenderType(gameStatus.decodeInfo.rtcRenderType);

                    // Rebuilds the session's list of domain entities from the primary and spare
                    // addresses in this notify.
                    allocateResource(gameStatus);

                    boolean inputModeLocked = false;
                    // Mouse and keyboard input is disabled only when both states equal 1; any
                    // other combination leaves input as it was.
                    if (gameStatus.inputDevInfo != null
                            && gameStatus.inputDevInfo.keyboardState == 1
                            && gameStatus.inputDevInfo.mouseState == 1) {
                        inputModeLocked = true;
                        APIFactory.createILightPlay().disableInputMouseAndKeyBoard(inputModeLocked);
                    }
                    // For resourceType 0 only a GFE report is sent, and the break skips codec
                    // setup, launch cleanup and the state switch.
                    if (gameStatus.gameResource != null && gameStatus.gameResource.resourceType == 0) {
                        reportManager = AppReportDispatcher.getInstance();
                        reportManager.postReport(ReportCode.CODE_NOTIFY_GAME_STATUS_ALLOC_GFE,
                                SystemUtils.cleanString(gameStatus.toString()));
                        break;
                    }

                    // The h265Forced setting wins; otherwise H.265 is used when decodeType is 1.
                    // The debug forceH265 check further down can still turn it on afterwards.
                    if (DataCenter.getInstance().getSettings().h265Forced) {
                        DataCenter.getInstance().getLsSession().setUseH265(true);
                    } else {
                        DataCenter.getInstance().getLsSession().setUseH265(gameStatus.decodeInfo.decodeType == 1);
                    }
                    //视频解码频率
                    int decodeFps = gameStatus.decodeInfo.decodeFps;
                    // The server rate can only lower the client setting. For example, with
                    // fpsSetting 60 and decodeFps 30 the setting becomes 30, while decodeFps 0 or
                    // 90 leaves 60.
                    if (decodeFps != 0 && decodeFps < DataCenter.getInstance().getStreamState().fpsSetting) {
                        VIULogger.water(VIULogger.INFO, getLogTag(), "fps limit ,use be fps: " + decodeFps);
                        DataCenter.getInstance().getStreamState().setFpsSetting(decodeFps);
                    }
                    if (DataCenter.getInstance().getDebugSettings().forceH265) {
                        DataCenter.getInstance().getLsSession().setUseH265(true);
                    }
                    //获取鼠标模式
                    if (gameStatus.gameResource != null) {
                        DataCenter.getInstance().getLsSession().setMouseMode(gameStatus.gameResource.mouseMode);
                        DataCenter.getInstance().getSettings().setMouseModeEnabled(gameStatus.gameResource.mouseMode == 1);
                    }
                    //解码方式上报
                    if (DataCenter.getInstance().getLsSession().useH265) {
                        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_NOTIFY_CODEC_H265,
                                gameStatus.decodeInfo.decodeType + " Client:" + DataCenter.getInstance().getConnectionInfo().clientDecodeType);
                    } else {
                        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_NOTIFY_CODEC_H264,
                                gameStatus.decodeInfo.decodeType + " Client:" + DataCenter.getInstance().getConnectionInfo().clientDecodeType);
                    }

                    // When the server decodes with type 1 but the client type is 0, the mismatch
                    // is reported and the method returns, leaving launch state, polling and the
                    // current state as they were. The opposite mismatch is reported but the flow
                    // continues.
                    if (gameStatus.decodeInfo.decodeType == 1 && DataCenter.getInstance().getConnectionInfo().clientDecodeType == 0) {
                        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_PLAYER_NOT_SUPPORT_ERROR,
                                gameStatus.decodeInfo.decodeType + " Client:" + DataCenter.getInstance().getConnectionInfo().clientDecodeType);
                        return;
                    } else if (gameStatus.decodeInfo.decodeType == 0 && DataCenter.getInstance().getConnectionInfo().clientDecodeType == 1) {
                        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_PLAYER_SUPPORT_ERROR,
                                gameStatus.decodeInfo.decodeType + " Client:" + DataCenter.getInstance().getConnectionInfo().clientDecodeType);
                    }

                    // Allocation is complete, so the launch callback, launchPending and rank
                    // polling are stopped before the state changes.
                    resetLaunchState();
                    stopQueuePolling();

                    // 排队移除
                    if (DataCenter.getInstance().getMonitor().isQueuing) {
                        DataCenter.getInstance().getMonitor().isQueuing = false;
                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_NOTIFY_GAME_STATUS_QUEUE_OUT);
                    }

                    long endTime = System.currentTimeMillis();
                    StartupTimer.getInstance().appendLog("onNetworkNotify callback " + gameStatus.gameStatus + ":" + (endTime - startTime));

                    // A reallocation skips the waiting state. A normal allocation reports the
                    // queue rank and flowSessionId, switches to waitingStartGame, then notifies
                    // play-prepared listeners.
                    if (isReallocating) {
                        AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_REALLOC_NOTIFY_GAME_STATUS_ALLOC_LS,
                                SystemUtils.cleanString(gameStatus.toString()), 0, 0, "", launchStartTime);
                        //直接进LS阶段
                        switchTo(GameStatus.startGsmAndLs);
                    } else {
                        AppReportDispatcher.getInstance().postReportWithValues(reportCode,
                                SystemUtils.cleanString(gameStatus.toString()), DataCenter.getInstance().getLsSession().queueRank, 0, "", launchStartTime);
                        // put can throw JSONException; if it does, only the flowSessionId report
                        // is skipped.
                        try {
                            AppReportDispatcher.getInstance().postReportWithExParams(reportCode, SystemUtils.cleanString(gameStatus.toString()),
                                    new JSONObject().put("flowSessionId", DataCenter.getInstance().getLsSession().flowSessionId).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //正常分配进等待下一个阶段
                        switchTo(GameStatus.waitingStartGame);
                        APPListenerHelper.getInstance().dispatchOnPlayPreparedListener();
                    }
                    break;
                case 2:

                    reportCode = ReportCode.CODE_NOTIFY_GAME_STATUS_QUEUING;
                    TimelineLogger.logStep("AREA: receive alloc queuing notify:" + reportCode.reportCode());
                    // 排队中
                    if (!DataCenter.getInstance().getMonitor().isQueuing) {
                        DataCenter.getInstance().getMonitor().isQueuing = true;
                        StartOverTimer.getInstance().release("GameStatus_allocResourc");
                        //收到业务分配排队回调 log
                        AppReportDispatcher.getInstance().postReportWithValues(reportCode,
                                SystemUtils.cleanString(gameStatus.toString()), gameStatus.queueRank, gameStatus.queueTotal, "", 0);
                    }

                    // One rank request goes out at once. restartRankPeriod then cancels the
                    // allocation timeout and launch callback and sets the poll period to 15 s; if
                    // 15 is already the period, nothing is re-registered.
                    reqLaunchRank();
                    restartRankPeriod();
                    break;
                case 11:

                    reportCode = ReportCode.CODE_NOTIFY_GAME_STATUS_ALLOC_PREPARE;
                    TimelineLogger.logStep("AREA: receive alloc prepare notify:" + reportCode.reportCode());

                    // The prepare report is sent only for a normal allocation, not for a
                    // reallocation.
                    if (!isReallocating) {
                        AppReportDispatcher.getInstance().postReportWithValues(reportCode,
                                SystemUtils.cleanString(gameStatus.toString()), 0, 0, "", launchStartTime);
                    }
                    // Queuing had cancelled the allocation timeout through restartRankPeriod, so
                    // this arms it again. It is a no-op if the timeout is still registered.
                    startAllocateTimeout();
                    stopQueuePolling();
                    //收到业务分配发放 log
                    if (DataCenter.getInstance().getMonitor().isQueuing) {
                        DataCenter.getInstance().getMonitor().isQueuing = false;
                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_NOTIFY_GAME_STATUS_QUEUE_OUT);
                    }

                    break;
            }
        }
    }

    /**
     * Static, so it touches only DataCenter state. The session's list is cleared in place and
     * reused by addDomainEntity, so the primary entry ends up first and the spares follow in array
     * order. For example, a primary plus two spares gives three entries with the primary at index
     * 0.
     */
    public static void allocateResource(Zennorio.CGNtfGameStatus gameStatus) {

        // Clearing, rather than replacing, keeps the same list object that addDomainEntity reads
        // back from the session.
        if (DataCenter.getInstance().getLsSession().getLsParseEntities() != null) {
            if (DataCenter.getInstance().getLsSession().getLsParseEntities().size() > 0) {
                DataCenter.getInstance().getLsSession().getLsParseEntities().clear();
            }
        }

        CopyOnWriteArrayList<DomainParseEntity> list = null;

        Zennorio.GameResource gameResource = gameStatus.gameResource;
        if (gameResource != null) {
            DomainParseEntity domainParseEntity = DomainParseEntity.parseFrom(gameResource);
            DataCenter.getInstance().getLsSession().setDomainEntity(domainParseEntity);
            list = addDomainEntity(domainParseEntity, true);
        }

        // list is still null when gameResource is null or the primary entity could not be added;
        // an empty list is used so spares can still be stored.
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
        }

        Zennorio.ResourceAddress[] spareResourceAddress = gameResource != null ? gameResource.spareResourceAddress : null;
        if (spareResourceAddress == null || spareResourceAddress.length == 0) {
            VIULogger.water(VIULogger.WATER, "GameStatus_allocResource", "spareResourceAddress empty");
        }
        // With no gameResource, spareResourceAddress is null and the stored list stays empty.
        for (int i = 0; spareResourceAddress != null && i < spareResourceAddress.length; i++) {
            list.add(DomainParseEntity.parseFrom(spareResourceAddress[i]));
        }
        DataCenter.getInstance().getLsSession().setLsParseEntities(list);
    }

    /**
     * Appends the entity to the session's list, or to a new list when the session has none, and
     * returns it for the caller to store. It returns null only for a null entity.
     */
    private static CopyOnWriteArrayList<DomainParseEntity> addDomainEntity(DomainParseEntity domainParseEntity, boolean isAdd0ipv4Count) {
        if (domainParseEntity == null) {
            VIULogger.water(VIULogger.WATER, "GameStatus_allocResource", "domainParseEntity is null when addIpEntity");
            return null;
        }

        // When the flag is set: IPv6 priority off reports IPV4_NOT_OPEN_PRIORITY; priority on with
        // an empty domain URL reports IPV4_IPV6_NOT_EXIST.
        if (isAdd0ipv4Count) {
            if (!DataCenter.getInstance().getSettings().isIpV6Priority) {
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_IPV4_NOT_OPEN_PRIORITY);
            } else if (TextUtils.isEmpty(domainParseEntity.getDomainUrl())) {
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_IPV4_IPV6_NOT_EXIST);
            }
        }

        CopyOnWriteArrayList<DomainParseEntity> list = DataCenter.getInstance().getLsSession().getLsParseEntities();
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
        }

        list.add(domainParseEntity);
        return list;
    }

    /**
     * Detaches the pending rank callback from the ACC channel and forgets it; a no-op when none is
     * pending.
     */
    private void cancelQueueRankReq() {
        if (queueRankCallback != null) {
            VIULogger.water(VIULogger.SERVER, getLogTag(), "cancelGameQueueRankReq()");
            NetworkManager.getInstance().removeHandler(ChannelType.ACC, queueRankCallback);
            queueRankCallback = null;
        }
    }

    /**
     * period is in seconds, so a 15 gives a 15000 ms registration under the poll key, whose
     * callback requests the rank again. Asking for the current period does nothing.
     */
    private void startRankPeriod(int period) {
        if (rankPeriod == period) {
            return;
        }

        VIULogger.water(VIULogger.SERVER, getLogTag(), "startReqRankPeriod, period:" + period);

        rankPeriod = period;

        TimeoutCallback timeoutCallback = new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long delay) {
                reqLaunchRank();
            }
        };
        TimeoutManager.getInstance().register(getPollTimeoutKey(), period * 1000, -1, timeoutCallback);
    }

    /**
     * Called on each queuing notify, and also resets any server-supplied period back to 15 s.
     */
    void restartRankPeriod() {
        resetLaunchState();
        startRankPeriod(defaultRankPeriod);
    }

    private void reqLaunchRank() {
        // The previous rank callback is detached first, so only the newest request's response is
        // handled here.
        cancelQueueRankReq();

        queueRankCallback = new NetworkCallback() {
            @Override
            public void onResponse(int type, Object rspBody, NetworkError error) {
                Zennorio.CGRspLaunchRank rsp = (Zennorio.CGRspLaunchRank) rspBody;
                VIULogger.water(VIULogger.SERVER, getLogTag(),
                        "ReqLaunchRank received " +
                                ",errcode:" + rsp.result.errcode +
                                ",info rank:" + rsp.rank +
                                ",total:" + rsp.total +
                                ",ewtime:" + rsp.ewtime +
                                ",response:" + SystemUtils.cleanString(rsp.toString()));

                // Only a well-formed response (errcode 0, rank at least 0, period above 0) adopts
                // the server's period and reports the rank. For example, period 10 re-registers
                // polling at 10000 ms.
                if (rsp.result.errcode == 0 && rsp.rank >= 0 && rsp.period > 0) {
                    startRankPeriod(rsp.period);
                    UnionQueueHelper.reportRankInfo(rsp.rank, rsp.total, rsp.ewtime);
                }
            }

            // A timeout is only reported; polling continues through the registered timer.
            @Override
            public void onTimeout(NetworkError error) {
                VIULogger.water(VIULogger.ERROR, getLogTag(), "ReqLaunchRank timeout");
                if (NetworkManager.getInstance().isConnected(ChannelType.ACC)) {
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_QUEUE_INFO_REQ_TIMEOUT, "WebSocket is Connected");
                } else {
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_QUEUE_INFO_REQ_FAILED, "WebSocket not Connected");
                }
            }
        };

        String flowId = SystemUtils.randomId();
        Zennorio.CGMessage reqLaunchRankMsg = MessageBuilder.buildLaunchRankMessage(flowId);
        // Rank requests are sent as message type 21 with a fresh random id each time.
        NetworkManager.getInstance().sendMessage(flowId, 21, MessageNano.toByteArray(reqLaunchRankMsg), queueRankCallback);
    }

    private void stopPollQueueInfo() {
        //停止排队状态定时轮询
        cancelQueueRankReq();
        // Resetting to 0 lets the next startRankPeriod(15) register again instead of returning
        // early.
        rankPeriod = 0;

        if (TimeoutManager.getInstance().isRegistered(getPollTimeoutKey())) {
            VIULogger.water(VIULogger.SERVER, getLogTag(), "stopPollQueueInfo");
            TimeoutManager.getInstance().unregister(getPollTimeoutKey());
        }
    }

    void cancelAllocateTimeOut() {
        if (TimeoutManager.getInstance().isRegistered(TimeoutKeys.ALLOC_TIMEOUT_KEY)) {
            VIULogger.water(VIULogger.WATER, getLogTag(), "cancelAllocateTimeOut");
            TimeoutManager.getInstance().unregister(TimeoutKeys.ALLOC_TIMEOUT_KEY);
        }
    }

    /**
     * Stops waiting for allocation and drops any launch callback; stopLaunchGame also clears
     * launchPending.
     */
    void resetLaunchState() {
        cancelAllocateTimeOut();
        //停止启动
        stopLaunchGame();
    }

    void stopQueuePolling() {
        //取消轮询排队位置
        stopPollQueueInfo();
    }

    void cancelExitRequest() {
        if (exitCallback != null) {
            NetworkManager.getInstance().removeHandler(ChannelType.ACC, exitCallback);
            exitCallback = null;
        }
    }

    /**
     * Built from the runtime class name plus "poll", so a subclass gets its own poll key.
     */
    String getPollTimeoutKey() {
        return TimeoutKeys.buildKey(this.getClass().getName().concat("poll"));
    }

    /**
     * Clears rank polling and any exit request, arms the allocation timeout only if it is not
     * already registered, then sends a launch or relaunch.
     */
    void beginLaunch() {
        long startTime = System.currentTimeMillis();
        VIULogger.water(VIULogger.INFO, getLogTag(), "beginLaunch");
        stopQueuePolling();
        cancelExitRequest();

        startAllocateTimeout();
        launchGameOrRelaunch();

        long endTime = System.currentTimeMillis();
        StartupTimer.getInstance().appendLog("beginLaunch:" + (endTime - startTime));
    }

    @Subscribe
    public void onEvent(WebsocketOpenedEvent event) {
        VIULogger.water(VIULogger.WATER, getLogTag(), "on onWebsocketOpened event");
        if (!launchPending) {
            beginLaunch();
        }
    }

    @Subscribe
    public void onEvent(TokenInvalidEvent event) {
        int retryCount = DataCenter.getInstance().getMonitor().getLevel();
        if (retryCount <= 0) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_APLY_AREA_FINAL_FAIL,
                    ReportCode.CODE_WEBSOCKET_CLOSE_TOKENVALID.reportCode() + " onWebsockectTokenInvalid retry three times!");
            return;
        }
        DataCenter.getInstance().getMonitor().setLevel(retryCount - 1);
        VIULogger.water(VIULogger.WATER, getLogTag(), "on onWebsockectTokenInvalid event");
        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_WEBSOCKET_CLOSE_TOKENVALID);

        switchTo(GameStatus.rePrepareArea);
    }

    /**
     * An exit message is sent only if a game was launched. With relaunch set, both its response
     * and its timeout switch to rePrepareArea; if nothing was launched, the switch happens at
     * once.
     */
    void requestGameExit(int gameId, boolean relaunch) {
        cancelExitRequest();

        if (gameLaunched) {
            exitCallback = new NetworkCallback() {
                @Override
                public void onResponse(int type, Object rspBody, NetworkError error) {
                    gameLaunched = false;
                    if (relaunch) {
                        GameStatusManager.this.switchTo(GameStatus.rePrepareArea);
                    }
                }

                @Override
                public void onTimeout(NetworkError error) {
                    if (NetworkManager.getInstance().isConnected(ChannelType.ACC)) {
                        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RELEASE_BE_EXIT_REQ_TIMEOUT, "WebSocket is Connected");
                    } else {
                        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RELEASE_BE_EXIT_REQ_FAIL, "WebSocket not Connected");
                    }
                    if (relaunch) {
                        GameStatusManager.this.switchTo(GameStatus.rePrepareArea);
                    }
                }
            };

            String flowId = NetworkSessionHelper.newRequestId();
            Zennorio.CGMessage message = MessageBuilder.buildExitGameMessage(flowId, gameId);
            // Exit uses message type 9 with the long timeout and a request id from
            // NetworkSessionHelper rather than a random one.
            NetworkManager.getInstance().sendMessageWithType(flowId, 9, MessageNano.toByteArray(message), exitCallback, NetworkConfig.LONG_TIMEOUT);
        } else if (relaunch) {
            switchTo(GameStatus.rePrepareArea);
        }
    }

    /**
     * Registers the allocation timeout only if it is absent. On expiry it posts one report, chosen
     * in priority order: reallocation, websocket not connected, launch not successful, then the
     * generic timeout. It changes no state.
     */
    void startAllocateTimeout() {
        if (!TimeoutManager.getInstance().isRegistered(TimeoutKeys.ALLOC_TIMEOUT_KEY)) {
            VIULogger.water(VIULogger.INFO, getLogTag(), "startAllocateTimeOut");
            TimeoutManager.getInstance().register(TimeoutKeys.ALLOC_TIMEOUT_KEY, TimeoutKeys.ALLOC_TIMEOUT_DURATION, new TimeoutCallback() {
                @Override
                public void onTimeout(String key, long delay) {
                    if (isReallocating) {
                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_NOTIFY_GAME_STATUS_REALLOC_TIMEOUT);
                    } else if (!DataCenter.getInstance().getLsSession().isWebsocketConnected()) {
                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT_NOT_CONNECT);
                    } else if (!DataCenter.getInstance().getLsSession().isLaunchSuccess()) {
                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT_LAUNCH_FAILED);
                    } else {
                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT);
                    }
                }
            });
        }
    }

    /**
     * 开启游戏
     */
    void requestLaunchGame() {
        long startTime = System.currentTimeMillis();
        VIULogger.water(VIULogger.SERVER, getLogTag(), "requestLaunchGame()");
        // Detaches any earlier launch or relaunch callback so the old request's response is no
        // longer handled here.
        stopLaunchGame();

        launchCallback = new NetworkCallback() {
            @Override
            public void onResponse(int type, Object rspBody, NetworkError error) {
                long callbackTime = System.currentTimeMillis();
                // Any response, whatever its errcode, ends the pending launch and marks the game
                // as launched, which allows a later exit request.
                launchPending = false;
                gameLaunched = true;

                StartupTimer.getInstance().appendLog("requestLaunchGame sendToAcc:" + (System.currentTimeMillis() - lastRequestTime));
                Zennorio.CGRspLaunchGame rsp = (Zennorio.CGRspLaunchGame) rspBody;
                int gerrcode = rsp.result.gerrcode;
                // Only errcode 0 marks the launch successful; the allocation timeout reads that
                // flag to pick its report.
                if (rsp.result.errcode == 0) {
                    DataCenter.getInstance().getLsSession().setLaunchSuccess(true);

                    ReportCode reportCode = ReportCode.CODE_REQ_LAUNCH_GAME_SUCC;
                    TimelineLogger.logStep("AREA: receive launch game:" + reportCode.reportCode());

                    //下层开启游戏二次请求log
                    AppReportDispatcher.getInstance().postReportWithValues(reportCode,
                            "deviceInfo:" + SystemUtils.getDeviceInfoJson(DataCenter.getInstance().getSettings().appContext)
                                    + ",rspBody:" + SystemUtils.cleanString(rsp.toString()),
                            0, 0, "", error.startTime);
                }
                // This local flowId shadows the field, so the response id goes only to the session
                // and not to later relaunch requests.
                String flowId = rsp.flowId; //流程控制的id
                DataCenter.getInstance().getLsSession().setFlowId(flowId);
                if (rsp.gameResource != null) {
                    DataCenter.getInstance().getLsSession().setFlowSessionId(rsp.gameResource.flowSessionId);
                }
                // When gerrcode matches the other-game-running code, the running game is exited
                // and the flow moves to rePrepareArea.
                if (gerrcode == ReportCode.CODE_RSP_LAUNCH_GAME_OTHER_GAME_RUNNING.reportCode()) {
                    handleGameRunning(rsp);
                }
                StartupTimer.getInstance().appendLog("requestLaunchGame callback:" + (System.currentTimeMillis() - callbackTime));
            }

            @Override
            public void onTimeout(NetworkError error) {
                //开启游戏二次请求失败log
                VIULogger.water(VIULogger.SERVER, getLogTag(), "requestLaunchGame()");
                // A timeout marks the launch unsuccessful, reports whether the socket was
                // connected, and retries at once through launchGameOrRelaunch.
                launchPending = false;
                DataCenter.getInstance().getLsSession().setLaunchSuccess(false);

                if (NetworkManager.getInstance().isConnected(ChannelType.ACC)) {
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RSP_LAUNCH_GAME_SEND_TIMEOUT, "WebSocket is Connected");
                } else {
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_REQ_LAUNCH_GAME_SEND_FAILED, "WebSocket not Connected");
                }

                launchGameOrRelaunch();
            }
        };

        String flowId = SystemUtils.randomId();

        // Built on the first attempt only; later retries reuse the same string.
        if (TextUtils.isEmpty(streamInfo)) {
            streamInfo = MessageBuilder.buildStreamInfoJson(true);
        }
        Zennorio.CGMessage reqLaunchGameMessage = MessageBuilder.buildLaunchGameMessage(flowId, streamInfo);

        // Set before sending, so a websocket-opened event arriving meanwhile does not start a
        // second launch.
        launchPending = true;
        TimelineLogger.logStep("AREA: send launch game");
        //开启游戏二次请求log
        VIULogger.water(VIULogger.WATER, getLogTag(), "send CGReqLaunchGame StreamInfo:" + streamInfo);
        lastRequestTime = System.currentTimeMillis();

        NetworkManager.getInstance().sendMessage(flowId, reqLaunchGameMessage.cmdtype, MessageNano.toByteArray(reqLaunchGameMessage), launchCallback);
        long endTime = System.currentTimeMillis();
        StartupTimer.getInstance().appendLog("requestLaunchGame:" + (endTime - startTime));
    }

    void launchGameOrRelaunch() {
        // A relaunch is sent only while the flow manager is neither releasing nor idle; otherwise
        // no request goes out.
        if (!isReLaunch) {
            requestLaunchGame();
        } else {
            if (!GameFlowManager.getInstance().isReleasing() && !GameFlowManager.getInstance().isIdle()) {
                requestReLaunchGame();
            }
        }
    }

    void requestReLaunchGame() {
        long startTime = System.currentTimeMillis();
        VIULogger.water(VIULogger.SERVER, getLogTag(), "requestReLaunchGame()");
        // Like requestLaunchGame, this detaches the previous callback before attaching a new one.
        stopLaunchGame();
        launchCallback = new NetworkCallback() {
            @Override
            public void onResponse(int type, Object rspBody, NetworkError error) {
                launchPending = false;
                StartupTimer.getInstance().appendLog("requestReLaunchGame sendToAcc:" + (System.currentTimeMillis() - lastRequestTime));
                Zennorio.CGRspRelaunchGame rsp = (Zennorio.CGRspRelaunchGame) rspBody;
                // A relaunch the server rejects falls back to a plain launch: clearing isReLaunch
                // makes launchGameOrRelaunch pick requestLaunchGame from now on in this state.
                if (rsp.result.errcode != 0) {
                    isReLaunch = false;
                    launchGameOrRelaunch();
                } else {
                    // Only an accepted relaunch marks the game as launched.
                    gameLaunched = true;
                }
            }


            @Override
            public void onTimeout(NetworkError error) {
                // A timeout reports the socket state and retries at once through
                // launchGameOrRelaunch.
                launchPending = false;
                VIULogger.water(VIULogger.SERVER, getLogTag(), "requestReLaunchGame()");
                if (NetworkManager.getInstance().isConnected(ChannelType.ACC)) {
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RELAUNCH_GAME_SEND_TIMEOUT, "WebSocket is Connected");
                } else {
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RELAUNCH_GAME_SEND_FAIL, "WebSocket not Connected");
                }
                launchGameOrRelaunch();
            }
        };
        // The field id is generated once and reused for every relaunch attempt until onStop clears
        // it.
        if (TextUtils.isEmpty(flowId)) {
            flowId = SystemUtils.randomId();
        }

        // An exception while building or sending is reported with its stack trace instead of being
        // thrown.
        try {
            Zennorio.CGMessage reqRelaunchGame = MessageBuilder.buildRelaunchGameMessage(flowId);

            launchPending = true;
            lastRequestTime = System.currentTimeMillis();
            NetworkManager.getInstance().sendMessage(flowId, reqRelaunchGame.cmdtype, MessageNano.toByteArray(reqRelaunchGame), launchCallback);
            long endTime = System.currentTimeMillis();
            StartupTimer.getInstance().appendLog("requestReLaunchGame:" + (endTime - startTime));
        } catch (Exception e) {
            e.printStackTrace();
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_TRY_FIX_WATCH, "GameStatus_allocResourc" + ThrowableUtils.getStackTraceString(e));
        }
    }

    /**
     * launchPending is cleared even when no callback is attached.
     */
    void stopLaunchGame() {
        if (launchCallback != null) {
            //下层取消游戏二次请求log
            VIULogger.water(VIULogger.SERVER, getLogTag(), "stopLaunchGame()");
            NetworkManager.getInstance().removeHandler(ChannelType.ACC, launchCallback);
            launchCallback = null;
        }
        launchPending = false;
    }

    void handleGameRunning(Zennorio.CGRspLaunchGame rsp) {
        // Exits the game the server reports as running and then re-prepares the area; the long id
        // is narrowed to int for the exit message.
        requestGameExit((int) rsp.runningGameId, true);
    }


}
