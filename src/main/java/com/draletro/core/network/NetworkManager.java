/*
 * Keeps one process-wide network manager that creates a connection logic per channel on first use,
 * forwards sending, listener and handler calls to it, and turns the server notifications it
 * receives back into app reports and session updates. Only the ACC channel gets a logic (an
 * AccLogic); asking for any other channel type yields null, and every public method checks for
 * that, except the send path, which always targets ACC. Each logic gets this manager as a listener
 * when it is created, so its pushed notifications come back through handleNotify. There the
 * command type picks the nano message class, and a sub-field picks the report code, session
 * change, input binding or flow switch. unInit detaches and clears all logics, while destroy and
 * detach reset the static instance so that the next getInstance builds a fresh manager.
 */
package com.draletro.core.network;

import com.google.protobuf.nano.MessageNano;
import com.draletro.adapter.contract.RtcConfig;
import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.core.common.log.TimelineLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.StreamState.ConnectStatus;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.MessageBuilder;
import com.draletro.core.network.NetworkApi.NetworkCallback;
import com.draletro.core.network.NetworkApi.NetworkListener;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.api.NetworkConfig.ChannelType;
import com.draletro.core.network.api.NetworkConfig.ConnectState;
import com.draletro.core.network.logic.AccLogic;
import com.draletro.core.network.logic.NetworkLogic;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.binding.input.InputBindingManager;
import com.draletro.play.compatible.CompatibleManager;
import com.draletro.player.PlayerControl;
import com.pb.nano.Zennorio.CGMessage;
import com.pb.nano.Zennorio.CGNtfCodecEvent;
import com.pb.nano.Zennorio.CGNtfGameCharge;
import com.pb.nano.Zennorio.CGNtfGameEvent;
import com.pb.nano.Zennorio.CGNtfGameStatus;
import com.pb.nano.Zennorio.CGNtfPadEvent;
import com.pb.nano.Zennorio.CGNtfSystem;
import com.pb.nano.Zennorio.CommonResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts both as the NetworkApi that app code calls and as the NetworkListener registered on every
 * logic it creates.
 */
public class NetworkManager implements NetworkApi, NetworkListener{
    /**
     * Built eagerly when the class loads; destroy and detach set it to null, and getInstance
     * creates a new one on its next call.
     */
    private static NetworkManager instance = new NetworkManager();
    private String TAG = "NetworkManager";
    /**
     * Holds the logics created so far, keyed by the type each one reports from getType. As a
     * ConcurrentHashMap, it lets the loops in unInit, pauseAll and cancelAll iterate without a
     * ConcurrentModificationException if another thread adds a logic meanwhile.
     */
    private final Map<ChannelType, NetworkLogic> logics = new ConcurrentHashMap<>();

    /**
     * Returns the cached logic for the type, or creates, initialises and caches one for ACC. It
     * returns null without caching anything for every other type, so every caller except the send
     * path null-checks the result.
     */
    private NetworkLogic getLogic(ChannelType type) {
        if (this.logics.containsKey(type)) {
            return this.logics.get(type);
        }
        NetworkLogic logic = null;
        switch (type) {
            case ACC:
                logic = new AccLogic();
                logic.init();
                // The manager registers itself before the logic is published in the map, so that
                // the logic's notifications reach handleNotify.
                logic.addListener(this);
                // Cached under the logic's own getType value rather than the requested type; the
                // lookup above only hits when the two match.
                this.logics.put(logic.getType(), logic);
                return logic;
            default:
                return logic;
        }
    }

    /**
     * Only logs; no logic exists until a method that calls getLogic runs.
     */
    @Override
    public void init() {
        VIULogger.water(VIULogger.WATER, this.TAG, "API-> init()");
    }

    /**
     * Creates a manager with an empty logic map if destroy or detach has cleared the instance.
     */
    public static NetworkApi getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Tears down the current manager's logics, then drops it, so later calls work on a new
     * manager.
     */
    public static void destroy() {
        if (instance != null) {
            instance.unInit();
        }
        instance = null;
    }

    /**
     * Clears the instance without tearing it down, so the next getInstance builds a fresh manager
     * while the caller tears the returned one down later.
     */
    public static NetworkApi detach() {
        // Goes through getInstance, so a cleared instance is first built and then handed back, and
        // the result is never null.
        NetworkApi old = getInstance();
        instance = null;
        return old;
    }

    /**
     * Undoes what getLogic did for each logic: removes this manager as listener, uninitialises the
     * logic, then empties the map so a later getLogic builds new ones.
     */
    @Override
    public void unInit() {
        VIULogger.water(VIULogger.WATER, this.TAG, "API-> unInit()");
        for (NetworkLogic logic : this.logics.values()) {
            logic.removeListener(this);
            logic.unInit();
        }
        this.logics.clear();
    }

    /**
     * For ACC this creates the logic on first call before starting it; for other types it does
     * nothing.
     */
    @Override
    public void startLogic(ChannelType type) {
        NetworkLogic logic = getLogic(type);
        if (logic != null) {
            logic.start();
        }
    }

    /**
     * Asking the question creates the ACC logic as a side effect if it does not yet exist; other
     * types, or any state other than CONNECTED, give false.
     */
    @Override
    public boolean isConnected(ChannelType type) {
        NetworkLogic logic = getLogic(type);
        if (logic == null || logic.getState() != ConnectState.CONNECTED) {
            return false;
        }
        return true;
    }

    /**
     * Uses NetworkConfig.DEFAULT_SEND_TYPE as the send type.
     */
    @Override
    public void sendMessage(String msgID, int type, Object req, NetworkCallback callback) {
        sendMessageWithType(msgID, type, req, callback, NetworkConfig.DEFAULT_SEND_TYPE);
    }

    /**
     * Every message goes to the ACC logic, created on demand, so the result of getLogic is never
     * null here; msgID, type, payload, callback and sendType are passed unchanged.
     */
    @Override
    public void sendMessageWithType(String msgID, int type, Object req, NetworkCallback callback, long sendType) {
        getLogic(ChannelType.ACC).sendMessage(msgID, type, req, callback, sendType);
    }

    /**
     * Only pauses logics already in the map and never creates one.
     */
    @Override
    public void pauseAll() {
        for (NetworkLogic logic : this.logics.values()) {
            logic.pause();
        }
    }

    /**
     * Listeners are held by the channel's logic, not by this manager, so they are lost when unInit
     * clears the logics.
     */
    @Override
    public void addListener(ChannelType type, NetworkListener listener) {
        NetworkLogic logic = getLogic(type);
        if (logic != null) {
            logic.addListener(listener);
        }
    }

    @Override
    public void removeListener(ChannelType type, NetworkListener listener) {
        NetworkLogic logic = getLogic(type);
        if (logic != null) {
            logic.removeListener(listener);
        }
    }

    /**
     * A null callback returns before getLogic, so no logic is created on its account.
     */
    @Override
    public void addHandler(ChannelType type, NetworkCallback callback) {
        if (callback != null) {
            NetworkLogic logic = getLogic(type);
            if (logic != null) {
                logic.addHandler(callback);
            }
        }
    }

    /**
     * A null callback returns before getLogic, so no logic is created on its account.
     */
    @Override
    public void removeHandler(ChannelType type, NetworkCallback callback) {
        if (callback != null) {
            NetworkLogic logic = getLogic(type);
            if (logic != null) {
                logic.removeHandler(callback);
            }
        }
    }

    /**
     * Drops the pending requests of every logic created so far; their callbacks are not called.
     */
    @Override
    public void cancelAll() {
        for (NetworkLogic logic : this.logics.values()) {
            logic.cancelAll();
        }
    }

    /**
     * Handles only ACC notifications. cmdType decides which nano message class rsp is cast to, so
     * an rsp of another class throws ClassCastException. Paths that post their own report return
     * early; the rest choose appReportManager and code and break out of their switches into the
     * shared postReportDefault at the end.
     */
    @Override
    public void handleNotify(ChannelType channel, int cmdType, String msgID, Object rsp) {
        if (channel == ChannelType.ACC) {
            // Assigned only on the paths that fall through to the end of the method; every other
            // path returns before they are read.
            AppReportDispatcher appReportManager;
            ReportCode code;
            // command 15 is the system notification, handled in the else branch
            if (cmdType != 15) {
                switch (cmdType) {
                    case 17:
                        // Command 17 carries game status; statuses 9, 3, 6, 12 and 13 post a
                        // report of the status message text at the end of this case, status 17
                        // posts its own report, and other statuses are ignored.
                        CGNtfGameStatus commonGameState = (CGNtfGameStatus) rsp;
                        int status = commonGameState.gameStatus;
                        // Idle timeout warning: the remaining idle duration is stored in the
                        // session before CODE_INPUT_TIMEOUT_NOTIFY is posted with the message
                        // text.
                        if (status == 9) {
                            DataCenter.getInstance().getLsSession().setRemainIdleDuration(commonGameState.remainIdleDuration);
                            appReportManager = AppReportDispatcher.getInstance();
                            code = ReportCode.CODE_INPUT_TIMEOUT_NOTIFY;
                        } else {
                            switch (status) {
                                // For statuses 3 and 6, the failure reason's gerrcode selects the
                                // code. For example, with 400011 it posts
                                // CODE_NOTIFY_GAME_STATUS_ARCHIVES_FAIL; with 400013 the first
                                // test passes, the second fails and it posts
                                // CODE_INIT_HEARTBEAT_TIMEOUT. Any other code, or a null
                                // failureReason, passes both tests and breaks out with
                                // CODE_NOTIFY_GAME_STATUS_START_FAILED.
                                case 3:
                                case 6:
                                    CommonResult result = commonGameState.failureReason;
                                    if (result == null || result.gerrcode != 400011) {
                                        CommonResult commonResult = commonGameState.failureReason;
                                        if (commonResult == null || commonResult.gerrcode != 400013) {
                                            appReportManager = AppReportDispatcher.getInstance();
                                            code = ReportCode.CODE_NOTIFY_GAME_STATUS_START_FAILED;
                                            // Leaves switch(status) for the postReport with the
                                            // message text below.
                                            break;
                                        }
                                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_INIT_HEARTBEAT_TIMEOUT);
                                        return;
                                    }
                                    AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_NOTIFY_GAME_STATUS_ARCHIVES_FAIL);
                                    return;
                                case 12:
                                    appReportManager = AppReportDispatcher.getInstance();
                                    code = ReportCode.CODE_STREAM_END_INPUT_TIMEOUT;
                                    break;
                                case 13:
                                    appReportManager = AppReportDispatcher.getInstance();
                                    code = ReportCode.CODE_BE_NOTIFY_START_GAME_TIMEOUT;
                                    break;
                                // Ready-to-render status: a timeline step is logged, the session's
                                // ready-render flag is set, and CODE_BE_NOTIFY_RENDER is posted
                                // carrying the debug settings' renderReportValue as its last
                                // value.
                                case 17:
                                    TimelineLogger.logStep("BE: receive ready render");
                                    DataCenter.getInstance().getLsSession().setReadyRender(true);
                                    AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_BE_NOTIFY_RENDER, "", 0, 0, "", DataCenter.getInstance().getDebugSettings().renderReportValue);
                                    return;
                                default:
                                    return;
                            }
                        }
                        // The status message's string form, passed through
                        // SystemUtils.cleanString, is the report text for status codes 9, 3, 6, 12
                        // and 13.
                        appReportManager.postReport(code, SystemUtils.cleanString(commonGameState.toString()));
                        return;
                    default:
                        switch (cmdType) {
                            case 29:
                                // Command 29 is a charge notice; only chargeEvent 0 is acted on.
                                // For example, a leftDuration of 300 stores 300 in the session and
                                // posts CODE_STREAM_BALLANCE_LOW with value 300, while 0 or less
                                // posts CODE_STREAM_END_BALLANCE_LOW.
                                CGNtfGameCharge commonGameBalance = (CGNtfGameCharge) rsp;
                                int timeRemain = (int) commonGameBalance.leftDuration;
                                if (commonGameBalance.chargeEvent == 0) {
                                    DataCenter.getInstance().getLsSession().setLeftDuration(timeRemain);
                                    AppReportDispatcher instance = AppReportDispatcher.getInstance();
                                    ReportCode reportCode = timeRemain > 0 ? ReportCode.CODE_STREAM_BALLANCE_LOW : ReportCode.CODE_STREAM_END_BALLANCE_LOW;
                                    instance.postReportWithValues(reportCode, "", timeRemain, 0, "", 0);
                                    return;
                                }
                                return;
                            case 41:
                                // Command 41 is a pad event. Events 4 and 5 report a join or leave
                                // of control with the player and vpadId; 6 releases control; 1 and
                                // 2 bind or unbind the virtual pad; 3 only reports; other events
                                // are ignored.
                                CGNtfPadEvent commonGamePadEvent = (CGNtfPadEvent) rsp;
                                long player = commonGamePadEvent.player;
                                int event = commonGamePadEvent.event;
                                // Event 4 is a join of control and event 5 a leave; both post at
                                // the shared postReportWithValues below the branches, with the
                                // player and vpadId as values.
                                if (event == 4) {
                                    appReportManager = AppReportDispatcher.getInstance();
                                    code = ReportCode.CODE_FREE_JOIN_CONTROL;
                                } else if (event != 5) {
                                    // Release of control: the settings flag is set and the
                                    // session's control user id becomes -1 before the app's
                                    // channel listener, when one is registered, gets
                                    // releaseControlSuccess.
                                    if (event == 6) {
                                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_FREE_DISABLE_CONTROL);
                                        DataCenter.getInstance().getSettings().setControlReleased(true);
                                        DataCenter.getInstance().getLsSession().setControlUserId(-1L);
                                        if (APPListenerHelper.getInstance().getOnChannelListener() != null) {
                                            APPListenerHelper.getInstance().getOnChannelListener().releaseControlSuccess();
                                            return;
                                        }
                                        return;
                                    }
                                    switch (event) {
                                        case 1:
                                            // The vpadId is narrowed to int and then to short, so
                                            // only its low 16 bits reach bindVpad.
                                            InputBindingManager.getInstance().bindVpad((short) ((int) commonGamePadEvent.vpadId));
                                            AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_FREE_JOIN_CONTROL_REMOTE, "", (int) player, 0, "", 0);
                                            return;
                                        case 2:
                                            InputBindingManager.getInstance().unbindVpad();
                                            AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_FREE_LEAVE_CONTROL_REMOTE, "", (int) player, 0, "", 0);
                                            return;
                                        case 3:
                                            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_FREE_DISABLE_CONTROL_REMOTE);
                                            return;
                                        default:
                                            return;
                                    }
                                } else {
                                    appReportManager = AppReportDispatcher.getInstance();
                                    code = ReportCode.CODE_FREE_LEAVE_CONTROL;
                                }
                                // Reached only for pad events 4 and 5; the player and vpadId are
                                // narrowed to int as report values.
                                appReportManager.postReportWithValues(code, "", (int) player, (int) commonGamePadEvent.vpadId, "", 0);
                                return;
                            case 59:
                                // Command 59 is a codec event. Event 1 starts a codec switch,
                                // event 2 reports that the switch failed, and other events are
                                // ignored.
                                CGNtfCodecEvent ntfCodecEvent = (CGNtfCodecEvent) rsp;
                                int codecEventType = ntfCodecEvent.event;
                                if (codecEventType == 1) {
                                    VIULogger.water(VIULogger.WATER, this.TAG, "start change codec to " + ntfCodecEvent.decodeInfo.decodeType);
                                    // The session flag is set before PlayerControl is told of the
                                    // change. With protocol type 1 the session records whether the
                                    // new decodeType is 1, and the stream connection, when
                                    // present, is muted exactly when decodeType is 1.
                                    DataCenter.getInstance().getLsSession().setStartChangeCodec(true);
                                    PlayerControl.getInstance().onCodecChange();
                                    if (RtcConfig.getProtocolType() == 1) {
                                        DataCenter.getInstance().getLsSession().isDecodeTypeOne = ntfCodecEvent.decodeInfo.decodeType == 1;
                                    }
                                    StreamConnection connection = StreamFactory.getConnection();
                                    if (connection != null) {
                                        connection.setMuted(ntfCodecEvent.decodeInfo.decodeType == 1);
                                    }
                                    return;
                                } else if (codecEventType == 2) {
                                    appReportManager = AppReportDispatcher.getInstance();
                                    code = ReportCode.CODE_CHANGE_CODEC_FAILED_EXIT_GAME;
                                    // This break leaves switch(cmdType), so
                                    // CODE_CHANGE_CODEC_FAILED_EXIT_GAME is posted by the
                                    // postReportDefault at the end of the method.
                                    break;
                                } else {
                                    return;
                                }
                            case 39: {
                                // Command 39 is a game event covering assist, battle,
                                // free-control, screen-cut, meeting and client-archive outcomes;
                                // the assistant id and the first player id are narrowed to int
                                // when reported.
                                CGNtfGameEvent gameEvent = (CGNtfGameEvent) rsp;
                                long assistant = gameEvent.assistant;
                                long[] players = gameEvent.player;
                                int eventType = gameEvent.event;
                                switch (eventType) {
                                    case 1:
                                        AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_ASSIST_START, "", (int) assistant, 0, "", 0);
                                        return;
                                    case 2:
                                        AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_ASSIST_STOP, "", (int) assistant, 0, "", 0);
                                        return;
                                    case 3:
                                        appReportManager = AppReportDispatcher.getInstance();
                                        code = ReportCode.CODE_ASSIST_INTERRUPT;
                                        break;
                                    case 4:
                                        appReportManager = AppReportDispatcher.getInstance();
                                        code = ReportCode.CODE_ASSIST_STOP_GAME;
                                        break;
                                    default:
                                        // Events 5 to 22 are handled here, and the remaining ones,
                                        // 102 and 103, go to the innermost switch; any event
                                        // number not listed, including 15, returns without a
                                        // report.
                                        switch (eventType) {
                                            case 5:
                                                appReportManager = AppReportDispatcher.getInstance();
                                                code = ReportCode.CODE_ASSIST_JOIN_FAILED;
                                                break;
                                            case 6:
                                                // Events 6, 7, 13 and 14 report the first player
                                                // only; an empty player array logs a line and posts
                                                // nothing.
                                                if (players.length != 0) {
                                                    AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_BATTLE_JOIN, "", (int) players[0], 0, "", 0);
                                                    return;
                                                } else {
                                                    VIULogger.water(VIULogger.WATER, this.TAG, "battle join user size null");
                                                    return;
                                                }
                                            case 7:
                                                if (players.length != 0) {
                                                    AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_BATTLE_LEAVE, "", (int) players[0], 0, "", 0);
                                                    return;
                                                } else {
                                                    VIULogger.water(VIULogger.WATER, this.TAG, "battle leave user size null");
                                                    return;
                                                }
                                            case 8:
                                                appReportManager = AppReportDispatcher.getInstance();
                                                code = ReportCode.CODE_BATTLE_INTERRUPT;
                                                break;
                                            case 9:
                                                appReportManager = AppReportDispatcher.getInstance();
                                                code = ReportCode.CODE_BATTLE_STOP_GAME;
                                                break;
                                            case 10:
                                                appReportManager = AppReportDispatcher.getInstance();
                                                code = ReportCode.CODE_BATTLE_JOIN_FAILED;
                                                break;
                                            case 11:
                                                appReportManager = AppReportDispatcher.getInstance();
                                                code = ReportCode.CODE_SCREEN_CUT_SUCCESS;
                                                break;
                                            case 12:
                                                appReportManager = AppReportDispatcher.getInstance();
                                                code = ReportCode.CODE_SCREEN_CUT_FAILED;
                                                break;
                                            case 13:
                                                if (players.length != 0) {
                                                    AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_FREE_FREE_MODE_JOIN, "", (int) players[0], 0, "", 0);
                                                    return;
                                                } else {
                                                    VIULogger.water(VIULogger.WATER, this.TAG, "battle join user size null");
                                                    return;
                                                }
                                            case 14:
                                                if (players.length != 0) {
                                                    AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_FREE_CONTROL_JOIN, "", (int) players[0], 0, "", 0);
                                                    return;
                                                } else {
                                                    VIULogger.water(VIULogger.WATER, this.TAG, "battle join user size null");
                                                    return;
                                                }
                                            case 16:
                                                appReportManager = AppReportDispatcher.getInstance();
                                                code = ReportCode.CODE_FREE_CONTROL_JOIN_EXIT;
                                                break;
                                            case 17:
                                                appReportManager = AppReportDispatcher.getInstance();
                                                code = ReportCode.CODE_FREE_JOIN_FAILED;
                                                break;
                                            case 18:
                                                // Meeting join and exit fall back to 0 when the
                                                // player array is empty. For example, an empty array
                                                // posts CODE_JOIN_MEETING_SUCCESS with value 0.
                                                AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_JOIN_MEETING_SUCCESS, "", (int) (players.length != 0 ? players[0] : 0), 0, "", 0);
                                                return;
                                            case 19:
                                                AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_EXIT_MEETING, "", (int) (players.length != 0 ? players[0] : 0), 0, "", 0);
                                                return;
                                            case 20:
                                                return;
                                            case 21:
                                                AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_STOP_MEETING, "", 0, 0, "", 0);
                                                return;
                                            case 22:
                                                // Event 22 is a failed meeting join; the code is
                                                // chosen from the current stream connect stage.
                                                reportJoinMeetingFailure();
                                                return;
                                            default:
                                                switch (eventType) {
                                                    case 102:
                                                        appReportManager = AppReportDispatcher.getInstance();
                                                        code = ReportCode.CODE_NOTIFY_CLIENT_STATUS_ARCHIVES_FAIL;
                                                        break;
                                                    case 103:
                                                        appReportManager = AppReportDispatcher.getInstance();
                                                        code = ReportCode.CODE_NOTIFY_CLIENT_STATUS_ARCHIVES_TIMEOUT;
                                                        break;
                                                    default:
                                                        return;
                                                }
                                        }
                                }
                                // Carries the code chosen by any inner case that broke out on to
                                // the postReportDefault at the end of the method.
                                break;
                            }
                            default:
                                return;
                        }
                }
            } else {
                // Command 15, the system notification, is always logged at error level with its
                // type and cleaned message text before its type is examined.
                CGNtfSystem ntfSystem = (CGNtfSystem) rsp;
                VIULogger.water(VIULogger.ERROR, this.TAG, "[net]RSP:cmd: " + cmdType + ",value:" + ntfSystem.type + ",resp body:" + SystemUtils.cleanString(ntfSystem.toString()));
                // Token-invalid (type 3) and kick-off (type 1) notices are reported only when
                // CompatibleManager.shouldNotify allows it; otherwise they are dropped after the
                // log line.
                if (ntfSystem.type == 3) {
                    if (!CompatibleManager.getInstance().shouldNotify()) {
                        return;
                    }
                    appReportManager = AppReportDispatcher.getInstance();
                    code = ReportCode.CODE_BE_NOTIFY_TOKEN_INVAID;
                } else if (ntfSystem.type == 1) {
                    if (!CompatibleManager.getInstance().shouldNotify()) {
                        return;
                    }
                    appReportManager = AppReportDispatcher.getInstance();
                    code = ReportCode.CODE_BE_NOTIFY_KICKOFF;
                } else {
                    int type = ntfSystem.type;
                    // A forwarded message is reported with its text, acknowledged to the server
                    // with a confirmation that reuses this notification's msgID, and then handed
                    // to the app's forward-message listeners.
                    if (type == 4) {
                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_BE_TRANS_INFO.setErrCodeMsg(ntfSystem.message));
                        CGMessage cfmMessage = MessageBuilder.buildCfmSystemMessage(msgID);
                        // The confirmation is serialised to bytes and sent on the ACC channel with
                        // its own cmdtype as the type and no callback, so no reply is handled.
                        sendMessage(msgID, cfmMessage.cmdtype, MessageNano.toByteArray(cfmMessage), null);
                        APPListenerHelper.getInstance().dispatchBEForwardMessage(ntfSystem.message);
                        return;
                    } else if (type == 5) {
                        // Game termination posts CODE_BE_TERMINATE_GAME after giving it the
                        // notification's message text.
                        ReportCode reportCode = ReportCode.CODE_BE_TERMINATE_GAME;
                        reportCode.setErrCodeMsg(ntfSystem.message);
                        AppReportDispatcher.getInstance().postReportDefault(reportCode);
                        return;
                    } else if (type == 6) {
                        appReportManager = AppReportDispatcher.getInstance();
                        code = ReportCode.CODE_BE_NOTIFY_JUMPKICK;
                    } else if (type == 7) {
                        // Re-entry reports CODE_BE_REENTER_GAME, resets the session, then switches
                        // the game flow back to rePrepareArea with a null argument.
                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_BE_REENTER_GAME);
                        DataCenter.getInstance().getLsSession().resetSession();
                        ((GameFlowManager) GameFlowManager.getInstance()).switchStatus(GameStatus.rePrepareArea, null);
                        return;
                    } else {
                        return;
                    }
                }
            }
            // Common tail for every chosen code without values: system types 1, 3 and 6, codec
            // event 2, and game events 3 to 5, 8 to 12, 16, 17, 102 and 103.
            appReportManager.postReportDefault(code);
        }
    }

    /**
     * Static, so it can run without the manager instance. It maps the stream's current connect
     * stage to a join-meeting failure code and posts it with zero values. For example, a status of
     * webrtc_consult posts CODE_JOIN_MEETING_FAILED_CONSULT.
     */
    public static void reportJoinMeetingFailure() {
        ReportCode code;
        ConnectStatus status = DataCenter.getInstance().getStreamState().getConnectStatus();
        if (status == ConnectStatus.launch) {
            code = ReportCode.CODE_JOIN_MEETING_FAILED_LAUNCH;
        } else if (status == ConnectStatus.webrtc_signal_connect) {
            code = ReportCode.CODE_JOIN_MEETING_FAILED_SIGNAL;
        } else if (status == ConnectStatus.webrtc_consult) {
            code = ReportCode.CODE_JOIN_MEETING_FAILED_CONSULT;
        } else if (status == ConnectStatus.webrtc_p2p_connect) {
            code = ReportCode.CODE_JOIN_MEETING_FAILED_P2P;
        } else if (status != ConnectStatus.ready_first_frame) {
            return;
        } else {
            code = ReportCode.CODE_JOIN_MEETING_FAILED_FIRST_FRAME;
        }
        AppReportDispatcher.getInstance().postReportWithValues(code, "", 0, 0, "", 0);
    }
}
