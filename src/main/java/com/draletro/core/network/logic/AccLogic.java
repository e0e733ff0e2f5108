package com.draletro.core.network.logic;

import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.TokenInvalidEvent;
import com.draletro.core.eventsystem.WebsocketOpenedEvent;
import com.draletro.core.network.NetworkApi;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.api.NetworkError;
import com.draletro.core.network.logic.helper.HelloManager;
import com.draletro.core.network.logic.helper.MessageParser;
import com.draletro.core.network.logic.helper.ReconnectManager;
import com.draletro.core.network.logic.helper.RequestManager;
import com.draletro.core.network.socket.ConnInfo;
import com.draletro.core.network.socket.NetworkSocket;
import com.draletro.core.network.socket.SocketApi;
import com.draletro.core.network.socket.SocketListener;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.AppExecutors;

/**
 * The ACC channel: the websocket to the BE. Glues the socket to the hello keep-alive, the
 * reconnect timer, the pending requests and the parser, and hands notifications to the listeners.
 */
public class AccLogic extends NetworkLogic implements SocketListener {
    private final String logTag = "ACC_Logic";
    /**
     * One socket per logic; init() installs this class as its listener.
     */
    private final SocketApi socket = new NetworkSocket();
    private final MessageParser parser = new MessageParser();
    private RequestManager requestManager;
    private HelloManager helloManager;
    private ReconnectManager reconnectManager;

    @Override
    public NetworkConfig.ChannelType getType() {
        return NetworkConfig.ChannelType.ACC;
    }

    @Override
    public void init() {
        VIULogger.water(VIULogger.WATER, logTag, "API-> init()");
        socket.setListener(this);
        // The managers exist only after init(), so start() or sendMessage() before it would hit
        // null.
        requestManager = new RequestManager(getType()) {
            @Override
            public void send(NetworkError request) {
                // Resends write the same request.data object that sendMessage sent first.
                socket.send(request.data);
            }
        };
        helloManager = new HelloManager(getType()) {
            @Override
            public void bindCallback(NetworkApi.NetworkCallback callback) {
                // Drops the pending requests of that callback.
                requestManager.removeByCallback(callback);
            }

            @Override
            public void bindSocket(ConnInfo connInfo) {
                // Reconnects the socket at once, bypassing the reconnect delays.
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_INIT_SDK_HEART_TIMEOUT);
                socket.reconnect();
            }

            @Override
            public void sendRequest(String res, int b, byte[] bytes, NetworkApi.NetworkCallback callback, int timeout) {
                // Goes through sendMessage, so the hello is tracked and can open an idle channel.
                sendMessage(res, b, bytes, callback, timeout);
            }

            @Override
            public void onHelloTimeout() {
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_INIT_BE_HEART_TIMEOUT);
                // Handled like a close, so the reconnect delays apply.
                reconnectManager.onNetworkClosed();
            }
        };
        reconnectManager = new ReconnectManager(getType()) {
            @Override
            public void onReconnectRequest() {
                socket.reconnect();
            }
        };
    }

    @Override
    public void start() {
        VIULogger.water(VIULogger.WATER, logTag, "API-> start()");
        // Enabled before connect() so the callbacks of this attempt find hello and reconnect on.
        helloManager.setHelloEnabled(true);
        reconnectManager.setReconnectEnabled(true);
        requestManager.scheduleTimeoutCheck();
        socket.connect();
    }

    /**
     * Closes the socket, so the next send connects again (to the address the flow holds by then).
     */
    @Override
    public void pause() {
        // Pending requests stay; onConnected resends them after the next connect.
        VIULogger.water(VIULogger.WATER, logTag, "API-> pause()");
        helloManager.stopHello();
        reconnectManager.stopReconnect();
        socket.release();
    }

    @Override
    public void unInit() {
        VIULogger.water(VIULogger.WATER, logTag, "API-> unInit()");
        // Runs first, so callbacks arriving during teardown are dropped.
        socket.readyRelease();
        helloManager.clearHello();
        reconnectManager.stopReconnect();
        reconnectManager.setReconnectEnabled(false);
        requestManager.destroy();
        socket.release();
        listeners.clear();
        handlers.clear();
    }

    @Override
    public NetworkConfig.ConnectState getState() {
        return socket.getStatus();
    }

    /**
     * A request with a callback waits for its reply (and is resent until the timeout, also after a
     * reconnect); one without is sent once. The first send on an idle channel opens the socket,
     * once the apply has named the access address.
     */
    @Override
    public void sendMessage(String msgID, int type, Object req, NetworkApi.NetworkCallback callback, long timeout) {
        if (callback != null) {
            // Registered before the send, so a fast reply already finds it pending.
            requestManager.addRequest(new NetworkError(msgID, type, req, callback, timeout));
        }
        if (socket.getStatus() == NetworkConfig.ConnectState.IDLE && !TextUtils.isEmpty(NetApiConfig.getInstance().getRegion())) {
            start();
        }
        socket.send(req);
    }

    @Override
    public void cancelAll() {
        // Drops the pending requests only; the socket stays open.
        requestManager.clearAll();
    }

    @Override
    public void removeHandler(NetworkApi.NetworkCallback callback) {
        // Its pending requests go too, so it is not called back for them later.
        super.removeHandler(callback);
        requestManager.removeByCallback(callback);
    }

    @Override
    public void onConnecting(ConnInfo connInfo) {
        VIULogger.water(VIULogger.WATER, logTag, "CB-> onConnecting " + connInfo);
    }

    @Override
    public void onConnected(ConnInfo connInfo) {
        VIULogger.water(VIULogger.WATER, logTag, "CB-> onConnected " + connInfo);
        AppReportDispatcher.getInstance().postReportDefault(connInfo.firstConnect ? ReportCode.CODE_INIT_CONNECT_SUCC : ReportCode.CODE_INIT_CONNECT_NORMAL_SUCC);
        reconnectManager.onNetworkConnected(System.currentTimeMillis());
        helloManager.setHelloEnabled(true);
        helloManager.startHello(connInfo);
        // The resend and the open notice run together on the main thread, so the notice follows the
        // resend at once and GameStatusManager mostly finds the resent launch still pending.
        AppExecutors.mainThread().execute(() -> {
            requestManager.resendAll();
            EventBusManager.getInstance().post(new WebsocketOpenedEvent());
        });
    }

    @Override
    public void onConnectError(String msg, ConnInfo connInfo) {
        VIULogger.water(VIULogger.ERROR, logTag, "CB-> onConnectError " + msg);
        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_INIT_CONNECT_FAILED, msg);
        // The retry delay is left to reconnectManager.
        reconnectManager.onNetworkConnectFail();
    }

    /**
     * The BE closes with 4000..4005 when it ends the session on purpose; game over, token invalid,
     * kickoff and logout are not reconnected.
     */
    @Override
    public void onClosed(int code, String reason, boolean remote, ConnInfo connInfo) {
        VIULogger.water(VIULogger.WATER, logTag, "CB-> onClosed code:" + code + ",reason:" + reason + ",remote:" + remote);
        // Stopped first, so the hello timer cannot also report this loss through onHelloTimeout.
        helloManager.stopHello();
        switch (code) {
            case NetworkConfig.CLOSE_GAME_OVER:
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_WEBSOCKET_CLOSE_GAMEOVER);
                return;
            case NetworkConfig.CLOSE_TOKEN_INVALID:
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_WEBSOCKET_CLOSE_TOKENVALID);
                // Token invalid is the only close code that also posts an event.
                EventBusManager.getInstance().postOnMainThread(new TokenInvalidEvent());
                return;
            case NetworkConfig.CLOSE_KICKOFF:
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_WEBSOCKET_CLOSE_KICKOFF);
                return;
            case NetworkConfig.CLOSE_LOGOUT:
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_WEBSOCKET_CLOSE_LOGOUT);
                return;
            case NetworkConfig.CLOSE_BE_EXCEPTION:
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_WEBSOCKET_CLOSE_BE_EXCEPTION);
                // BE exception and idle close fall through to a reconnect, like unknown codes.
                break;
            case NetworkConfig.CLOSE_CONNECTION_IDLE:
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_WEBSOCKET_CLOSE_CONNECTION_IDLE);
                break;
            default:
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_INIT_CONNECT_CLOSED, "code:" + code + ",reason:" + reason);
                break;
        }
        // Reached only through break; the returns above leave the session closed.
        reconnectManager.onNetworkClosed();
    }

    /**
     * Notifications (the messages the parser marks isReply, e.g. cmd 15, 17, 29) go to the
     * listeners; replies go to their pending request, or to the handlers when none claims them.
     */
    @Override
    public void onMessage(byte[] data, ConnInfo connInfo) {
        MessageParser.ParsedMessage message = parser.parse(data);
        // Unparseable data is dropped without telling anyone.
        if (message == null) {
            return;
        }
        if (message.isReply) {
            dispatchNotify(message.cmdType, message.requestId, message.payload);
            return;
        }
        if (!requestManager.dispatchResponse(message)) {
            for (NetworkApi.NetworkCallback handler : handlers) {
                // No pending request matched, so the request argument is null.
                handler.onResponse(message.cmdType, message.payload, null);
            }
        }
    }
}
